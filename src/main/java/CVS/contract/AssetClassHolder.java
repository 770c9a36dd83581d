package CVS.contract;

/**
 * Wraps one Maturity that never changes after construction.
 */
public class AssetClassHolder {
  private Maturity assetClass;

  /**
   * Constructs an <code>AssetClassHolder</code> instance.
   */
  public AssetClassHolder(Maturity assetClass) {
    this.assetClass = assetClass;
  } // the constructor

  /**
   * Returns the inner asset class.
   */
  public Maturity getAssetClass() {
    return assetClass;
  } // getAssetClass()

}
