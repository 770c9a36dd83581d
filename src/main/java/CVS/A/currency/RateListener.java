/*
 * Marker type for objects CurrencyManager accepts as rate listeners; declares no methods.
 */
package CVS.A.currency;

public interface RateListener {
}
