/*
 * Runs once to scroll the owner panel's table to the top and centre it horizontally, unless the
 * panel is paused or the table is empty; it also clears the pause label and marks an update as
 * pending.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

class CenterScrollTask extends RunnableTask {
	final DepthOfMarketPanel owner;
	
	CenterScrollTask(DepthOfMarketPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
    public void execute() {
        if ( owner.paused ) {
            return;
        }
        
        if (owner.table.isEmpty()) {
            return;
        }
        
        owner.updatePauseLabel(false);
        
        owner.scrollPane.getVerticalScrollBar().setValue(0);
        
        final int extent = owner.scrollPane.getHorizontalScrollBar().getWidth();
        // Half the column width left over beyond the visible extent: total 900 and extent 300 give
        // (900 - 300) >> 1 = 300, which centres the view.
        final int centerPoint = (owner.table.getColumnModel().getTotalColumnWidth() - extent) >> 1;
        
        owner.scrollPane.getHorizontalScrollBar().setValue(centerPoint);
        
        owner.pendingUpdate = true;
    }
	
}
