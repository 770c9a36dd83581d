/*
 * Chooses which quote value TheoreticalValue uses as a contract's price.
 */
package CVS.pricing2;

public enum PriceSource
{
    USE_LAST_TRADE,
    USE_SETTLEMENT;
}
