/*
 * Price kinds that parseMethod produces from method codes and that tag VolatilityPoint2 entries.
 */
package CVS.volatility;

public enum PriceType {
  BID, ASK, AVG, ST, PS, LS, TRADING_BID, TRADING_ASK;
}
