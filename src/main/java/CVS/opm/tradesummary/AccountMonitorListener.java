/*
 * Callbacks that AccountMonitor sends when its account's trades or prices change.
 */
package CVS.opm.tradesummary;

public interface AccountMonitorListener {
    public void onAccountUpdated();

    public void onMarketPriceUpdated();
}
