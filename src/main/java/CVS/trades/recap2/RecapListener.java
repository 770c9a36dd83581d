/*
 * Called by RefreshTask on a timer tick after a refresh was requested.
 */
package CVS.trades.recap2;

public interface RecapListener {

    void onRefresh ();
    
}
