/*
 * Chooses current or settlement option prices; only XML "settlement" selects settlement prices.
 */
package CVS.whatif;

public enum OptionsPriceType {USE_CURRENT_PRICE, USE_SETTLEMENT_PRICE}
