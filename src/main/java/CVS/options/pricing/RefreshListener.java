/*
 * Callback run at the end of a quote refresh that completes without an error.
 */
package CVS.options.pricing;

public interface RefreshListener {
    void onRefresh();
}
