/*
 * Timer task created by DragBar.scheduleFade; when it runs it asks the bar to hide its glow
 * through fadeStep and reports any error instead of throwing it.
 */
package CVS.q.s.a.newsbar;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

class DragBarTask extends ScheduledTask {
	final DragBar dragBar;

	DragBarTask(DragBar dragBar) {
		super();
		this.dragBar = dragBar;
	}

	@Override
	public void execute() {
		try {
			dragBar.fadeStep();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DragBar.getTimerTask().new CVSTimerTask() {...}.execute() - ");
		}
	}
}
