/*
 * Callback that AccountSummaryModel calls when its table rows reload.
 */
package CVS.account.risk.monitor;

public interface SummaryListener {
    
    void refresh();
}
