package CVS.volatility;

import CVS.contract.OptionsContract;

/**
 * Start and end quotes with their volatilities. The quotes are null and the volatilities 0 until
 * set.
 */
public class PairEstimate  extends EstimateBase {
  private OptionsContract startQuote;
  private OptionsContract endQuote;
  private double startVolatility;
  private double endVolatility;
  public void setStartQuote(OptionsContract startQuote) {
    this.startQuote = startQuote;
  }
  public OptionsContract getStartQuote() {
    return startQuote;
  }
  public void setStartVolatility(double startVolatility) {
    this.startVolatility = startVolatility;
  }
  public double getStartVolatility() {
    return startVolatility;
  }
  public void setEndQuote(OptionsContract endQuote) {
    this.endQuote = endQuote;
  }
  public OptionsContract getEndQuote() {
    return endQuote;
  }
  public void setEndVolatility(double endVolatility) {
    this.endVolatility = endVolatility;
  }
  public double getEndVolatility() {
    return endVolatility;
  }
}
