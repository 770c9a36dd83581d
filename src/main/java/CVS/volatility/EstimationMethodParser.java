/*
 * Maps a short estimation-method code to a PriceType constant.
 */
package CVS.volatility;

public class EstimationMethodParser {
  /**
   * Returns null for a null method and for any code no branch matches. Callers such as
   * SettlementVolatilityEstimator pass the result straight into setters, so null can end up as a
   * stored price type.
   */
  public PriceType parseMethod(String method) {
    if (method == null)
      return null;
    else if (method == "bd")
      return PriceType.BID;
    else if (method == "ak")
      return PriceType.ASK;
    else if (method == "st")
      return PriceType.ST;
    else if (method == "ps")
      return PriceType.PS;
    else if (method == "ls")
      return PriceType.LS;
    else if (method == "tdak")
      return PriceType.TRADING_ASK;
    else if (method == "tdbd")
      return PriceType.TRADING_BID;
    else if (method.equals("AVG"))
      return PriceType.AVG;
    else
      return null;
  }
}
