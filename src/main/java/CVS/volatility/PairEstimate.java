/*
 * Estimate record holding a start quote and an end quote, each with its own volatility, alongside
 * the fields of EstimateBase. The quotes read null and the volatilities 0.0 until set.
 */
package CVS.volatility;

import CVS.contract.ContractDetails;

public class PairEstimate  extends EstimateBase {
  private ContractDetails startQuote;
  private ContractDetails endQuote;
  /**
   * The setters do no checks; any double, NaN included, is stored as given.
   */
  private double startVolatility;
  private double endVolatility;
  public void setStartQuote(ContractDetails startQuote) {
    this.startQuote = startQuote;
  }
  public ContractDetails getStartQuote() {
    return startQuote;
  }
  public void setStartVolatility(double startVolatility) {
    this.startVolatility = startVolatility;
  }
  public double getStartVolatility() {
    return startVolatility;
  }
  public void setEndQuote(ContractDetails endQuote) {
    this.endQuote = endQuote;
  }
  public ContractDetails getEndQuote() {
    return endQuote;
  }
  public void setEndVolatility(double endVolatility) {
    this.endVolatility = endVolatility;
  }
  public double getEndVolatility() {
    return endVolatility;
  }
}
