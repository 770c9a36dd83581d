/*
 * Stores settings as strings, one array slot per SettingKey, and lazily creates the PricingContext
 * and EstimationState it hands out, returning the same instance on later calls.
 */
package CVS.volatility;

import CVS.LifecycleObject;

public class EstimationSettings extends LifecycleObject {
  private String[] strings;
  private PricingContext quoteData;
  private EstimationState estimationState;

  protected EstimationSettings() {
    // The array is sized by the number of keys, so each key's index must stay below that count or
    // the array access throws.
    this.strings = new String[SettingKey.values().length];
  }
  protected void release() {
    if (isReleased2())
      return;
    strings = null;
    super.release();
  }
  /**
   * Null keys are ignored, and so is any call after release has cleared the array; getValue
   * returns null in both cases.
   */
  void setValue(SettingKey key, String value) {
    if (key == null || strings == null)
      return;
    strings[key.getIndex()] = value;
  }
  public String getValue(SettingKey key) {
    if (key == null || strings == null)
      return null;
    return strings[key.getIndex()];
  }
  public PricingContext getQuoteData() {
    if (quoteData == null)
      quoteData = new PricingContext();
    return quoteData;
  }
  public EstimationState getEstimationState() {
    if (estimationState == null)
      estimationState = new EstimationState();
    return estimationState;
  }
}
