/*
 * One term of an estimate: an option quote, a volatility, a price type, and two further numbers
 * with a second price type, all set only in the package-private constructor and exposed through
 * getters. In SettlementVolatilityEstimator's calls, the spread slot carries the option's price
 * value and the weight slot the underlying's, each with its price type.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

public class VolatilityPoint2  {
  private ContractDetails quote;
  private double volatility;
  private PriceType priceType;
  private double spread;
  private PriceType secondPriceType;
  private double weight;

  VolatilityPoint2(ContractDetails quote, double volatility, PriceType priceType,
            double spread, PriceType secondPriceType, double weight) {
    this.quote = quote;
    this.volatility = volatility;
    this.priceType = priceType;
    this.spread = spread;
    this.secondPriceType = secondPriceType;
    this.weight = weight;
  }

  public ContractDetails getQuote() {
    return quote;
  }
  public double getVolatility() {
    return volatility;
  }
  public PriceType getPriceType() {
    return priceType;
  }
  public double getSpread() {
    return spread;
  }
  public PriceType getSecondPriceType() {
    return secondPriceType;
  }
  public double getWeight() {
    return weight;
  }
}
