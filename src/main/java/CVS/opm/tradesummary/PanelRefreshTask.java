package CVS.opm.tradesummary;

import CVS.util.MonitorTask;

/**
 * Resets the height of the trade row in a single thread context.
 */
class PanelRefreshTask extends MonitorTask {
    
    final SummaryPanel panel;

    PanelRefreshTask(SummaryPanel panel) {
        super();
        if(panel == null) {
            throw new NullPointerException();
        }        
        this.panel = panel;
    }

    
    
    @Override
    protected void execute() {
        // Queued by updateRowHeight when it was called off the event thread; here it resizes
        // instead of reposting.
        panel.updateRowHeight();
    }

}
