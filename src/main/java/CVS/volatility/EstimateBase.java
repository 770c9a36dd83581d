/*
 * Base for the estimate records: it holds a quote, a price type and a volatility, and inherits
 * parseMethod so subclasses can turn a method code into a PriceType. volatility reads 0.0 until
 * setVolatility is called.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

public class EstimateBase extends EstimationMethodParser {
  private ContractDetails quote;
  private PriceType priceType;
  private double volatility;
  public ContractDetails getQuote() {
    return quote;
  }
  public void setQuote(ContractDetails quote) {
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
