/*
 * Turns one XML row's model code and roi text into a pricing model and a roi limited to 0..1. An
 * unknown or missing model code leaves the model null.
 */
package CVS.quotes;

class GreeksParameters implements PricingModelSource {
  private PricingModel model; /** @link aggregation*/
  private float roi;

  public GreeksParameters(GreeksParameterCache cache, String model, String roi) {
    super();

    if (cache == null) throw new NullPointerException();

    this.model = null;
    if (model != null) {
      if (model.equals("B76")) {
        this.model = PricingModel.BLACK_76;
      } else if (model.equals("BS")) {
        this.model = PricingModel.BLACK_SCHOLES;
      } else if (model.equals("2N")) {
        this.model = PricingModel.BINOMIAL;
      } else if (model.equals("3N")) {
        this.model = PricingModel.TRINOMIAL;
      } else if (model.equals("BJ")) {
        this.model = PricingModel.BJERKSUND_STENSTAND_02;
      } else if (model.equals("BAW")) {
        this.model = PricingModel.BARONE_ADESI_WHALEY;
      } else if (model.equals("BC")) {
        this.model = PricingModel.BACHELIER;
      }
    }

    if (roi != null) {
      // Float.parseFloat throws on text it can't read. The value is then clamped, so "1.5" becomes
      // 1.0 and "-0.2" becomes 0.0. A parsed NaN is kept as NaN, and a missing roi also gives NaN.
      this.roi = Float.parseFloat(roi);
      if (!Float.isNaN(this.roi)) {
        this.roi = Math.max(this.roi, 0f);
        this.roi = Math.min(this.roi, 1f);
      }
    } else {
      this.roi = Float.NaN;
    }
  }

  @Override
  public PricingModel getPricingModel() {
    return model;
  }
}
