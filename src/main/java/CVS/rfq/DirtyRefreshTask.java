/*
 * Timed task that redraws the view's table only when something has flagged it dirty.
 */
package CVS.rfq;

import CVS.util.ScheduledTask;

class DirtyRefreshTask extends ScheduledTask {
	final RfqView2 view;

	DirtyRefreshTask(RfqView2 view) {
		this.view = view;
	}

	@Override
	public void execute() {
		if (!view.dirty)
			return;
		// The flag is cleared before the redraw, so a flag set during the redraw gets its own pass
		// on the next tick.
		view.dirty = false;
		view.refreshTable();
	}

}
