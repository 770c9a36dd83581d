/*
 * Callbacks for currency consumers: one hands over the provider, the other signals a change.
 */
package CVS.chart.currency;

public abstract interface CurrencyListener {
  public abstract void onProviderChanged(CurrencyProvider paramCurrencyProvider);

  public abstract void onChanged2();
}
