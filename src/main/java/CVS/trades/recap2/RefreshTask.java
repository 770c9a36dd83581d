/*
 * Coalesces refresh requests from a recap dialog and passes them to its listener on timer ticks:
 * requests made while the dialog is hidden are dropped, and several requests between two ticks
 * give one onRefresh.
 */
package CVS.trades.recap2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask extends ScheduledTask {
    
    private volatile boolean pending;
    
    final TradesRecapDialog dialog;

    RefreshTask ( TradesRecapDialog dial ) {
        this.dialog = Objects.requireNonNull(dial);
    }

    public void requestRefresh () {
        if ( !dialog.isShowing() ) return;
        pending = true;
    }
    
    @Override
    public void execute () {
        if ( !pending ) return;
        pending = false;
        if ( dialog.refreshListener != null ) {
            dialog.refreshListener.onRefresh ();
        }
    }
    
}
