/*
 * Deferred task that disposes the given popup menu when executed; the menu must be non-null.
 */
package app.chart.popup;

import CVS.util.RunnableTask;

import java.util.Objects;

class DisposeMenuTask extends RunnableTask {

	final ChartPopupMenu popup;

	DisposeMenuTask(ChartPopupMenu popup) {
		super();
		Objects.requireNonNull(popup);
		this.popup = popup;
	}

	@Override
	protected void execute() {
		this.popup.dispose();
	}
}
