/*
 * Deferred header-click work: when run, forwards the stored mouse event to the listener's table,
 * but only while that table has sorting enabled.
 */
package CVS.ComponentsV2;

import java.awt.event.MouseEvent;

import CVS.util.RunnableTask;

class HeaderClickTask extends RunnableTask {
	// Event reference
	final MouseEvent e;
	
	// Listener reference
	final HeaderMouseListener l;
	
	HeaderClickTask(final HeaderMouseListener l, final MouseEvent e) {
		super();
		
		this.e = e;
		
		this.l = l;
	}
	
	@Override
	public void execute() {
		if (l.table.isSortEnabled()) {
			l.table.handleHeaderClick(e);
		}
	}
}
