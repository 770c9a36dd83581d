/*
 * Estimate record whose PricingRequest is created in the constructor, so getModel never returns
 * null.
 */
package CVS.volatility;

public class ModelEstimate extends EstimateBase {
  private PricingRequest model;
  public ModelEstimate() {
    this.model = new PricingRequest();
  }
  public PricingRequest getModel() {
    return model;
  }
}
