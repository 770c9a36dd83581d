/*
 * Keys for EstimationSettings, each carrying an explicit index that is its slot in the settings
 * array.
 */
package CVS.volatility;

public enum SettingKey {
  UNDERLYING_PRICE_ID(0),
  UNDERLYING_BA_ESTIMATION_METHOD(1),
  OPTION_PRICE_ID(2),
  OPTION_ST_ESTIMATION_METHOD(3),
  VOLATILITY_ESTIMATION_METHOD(4),
  REFERENCE_1(5),
  REFERENCE_2(6);

  /**
   * The indices run from 0 to 6 without gaps, which fits the key count used to size that array.
   */
  private int index;
  private SettingKey(int index) {
    this.index = index;
  }
  public int getIndex() {
    return index;
  }
}
