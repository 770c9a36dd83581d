/*
 * Scheduled task that re-runs the owner's row update with its latest collection when the delayed
 * refresh fires.
 */
package CVS.rfq;

import CVS.util.ScheduledTask;

class RefreshTask2 extends ScheduledTask {
    
    final QuoteRegistry owner;
    
    
    RefreshTask2(QuoteRegistry owner) {
        this.owner = owner;
    }
    
    @Override
    public void execute()
    {

        // Reads the owner's quotes field when the task runs, so it uses the newest collection
        // rather than the one present at scheduling.
        owner.updateRows(owner.quotes);
    }
}
