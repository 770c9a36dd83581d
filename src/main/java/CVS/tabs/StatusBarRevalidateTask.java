/*
 * Rebuilds a StatusBar's children from its currently visible items, then revalidates and repaints
 * it.
 */
package CVS.tabs;

import CVS.util.RunnableTask;

import java.util.Objects;

class StatusBarRevalidateTask extends RunnableTask {
    final StatusBar statusBar;

    StatusBarRevalidateTask(StatusBar statusBar) {
        Objects.requireNonNull(statusBar);
        this.statusBar = statusBar;
    }

	@Override
	public void execute() {
		// The pending flag is cleared first, so a change made during the rebuild schedules another
		// pass.
		statusBar.revalidatePending = false;
		statusBar.removeAll();
		statusBar.addVisibleItems();
		statusBar.revalidate();
		statusBar.repaint();

	}
}
