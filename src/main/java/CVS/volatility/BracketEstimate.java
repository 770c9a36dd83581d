/*
 * Estimate record carrying two VolatilityPoint2 values. Each package-private setter builds a fresh
 * point and replaces any earlier one, and the getters return null until the matching setter has
 * run.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

public class BracketEstimate extends EstimateBase {
  private VolatilityPoint2 firstPoint;
  private VolatilityPoint2 secondPoint;
  public VolatilityPoint2 getFirstPoint() {
    return firstPoint;
  }
  public VolatilityPoint2 getSecondPoint() {
    return secondPoint;
  }
  /**
   * The arguments go into the VolatilityPoint2 constructor in the same order and without checks.
   */
  void setFirstPoint(ContractDetails quote, double volatility, PriceType priceType,
                     double spread, PriceType secondPriceType,
                     double weight) {
    firstPoint = new VolatilityPoint2(quote, volatility, priceType, spread, secondPriceType, weight);
  }
  void setSecondPoint(ContractDetails quote, double volatility, PriceType priceType,
                      double spread, PriceType secondPriceType,
                      double weight) {
    secondPoint = new VolatilityPoint2(quote, volatility, priceType, spread, secondPriceType, weight);
  }
}
