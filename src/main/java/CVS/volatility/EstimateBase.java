package CVS.volatility;

import CVS.contract.OptionsContract;

/**
 * Quote, price type and volatility shared by all estimate records. Extending the parser lets
 * records turn codes into PriceType values.
 */
public class EstimateBase extends EstimationMethodParser {
  private OptionsContract quote;
  private PriceType priceType;
  private double volatility;
  public OptionsContract getQuote() {
    return quote;
  }
  public void setQuote(OptionsContract quote) {
    this.quote = quote;
  }
  public PriceType getPriceType() {
    return priceType;
  }
  public void setPriceType(PriceType priceType) {
    this.priceType = priceType;
  }
  public double getVolatility() {
    return volatility;
  }
  public void setVolatility(double volatility) {
    this.volatility = volatility;
  }
}
