/*
 * Task posted to the Swing event thread that reruns SummaryPanel.updateRowHeight there when the
 * height update was requested from another thread.
 */
package CVS.account.risk.monitor;

import CVS.util.RunnableTask;

class PanelRefreshTask extends RunnableTask {

    PanelRefreshTask(SummaryPanel owner) {
        super();
        
        if (owner == null) throw new NullPointerException();
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.updateRowHeight();
    }

///////////////////////////////////////////////////////////////////////
// data fields
    
    final SummaryPanel owner;
}
