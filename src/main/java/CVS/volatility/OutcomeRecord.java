/*
 * Records how a volatility estimate was assembled: up to three VolatilityPoint2 terms and two
 * signs, on top of the quote, price type and volatility from EstimateBase.
 * SettlementVolatilityEstimator fills it. It sets the primary point in every case it records, and
 * the secondary and tertiary points only when a reference option was used.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

public class OutcomeRecord extends EstimateBase {
  /**
   * Both signs are set together by SettlementVolatilityEstimator, PLUS first and MINUS second,
   * matching the plus and minus in its formula.
   */
  private Sign2 firstSign;
  private Sign2 secondSign;
  private VolatilityPoint2 primaryPoint;
  private VolatilityPoint2 secondaryPoint;
  private VolatilityPoint2 tertiaryPoint;

  public Sign2 getFirstSign() {
    return firstSign;
  }
  public void setFirstSign(Sign2 firstSign) {
    this.firstSign = firstSign;
  }
  public Sign2 getSecondSign() {
    return secondSign;
  }
  public void setSecondSign(Sign2 secondSign) {
    this.secondSign = secondSign;
  }
  public VolatilityPoint2 getPrimaryPoint() {
    return primaryPoint;
  }
  public VolatilityPoint2 getSecondaryPoint() {
    return secondaryPoint;
  }
  public VolatilityPoint2 getTertiaryPoint() {
    return tertiaryPoint;
  }
  /**
   * Each point setter replaces the stored point with a new one. A point not set by a later
   * estimation keeps its earlier value.
   */
  void setPrimaryPoint(ContractDetails quote, double volatility,
                       PriceType priceType, double spread, PriceType secondPriceType,
                       double weight) {
    primaryPoint = new VolatilityPoint2(quote, volatility, priceType, spread, secondPriceType, weight);
  }
  void setSecondaryPoint(ContractDetails quote, double volatility,
                         PriceType priceType, double spread, PriceType secondPriceType,
                         double weight) {
    secondaryPoint = new VolatilityPoint2(quote, volatility, priceType, spread, secondPriceType, weight);
  }
  void setTertiaryPoint(ContractDetails quote, double volatility,
                        PriceType priceType, double spread, PriceType secondPriceType,
                        double weight) {
    tertiaryPoint = new VolatilityPoint2(quote, volatility, priceType, spread, secondPriceType, weight);
  }
}
