/*
 * Market state at an instant, as returned by stateAt and stateOf.
 */
package CVS.schedule;

public enum TradingState {

    TRADING,
    SUSPENDED,
    SETTLED,
}
