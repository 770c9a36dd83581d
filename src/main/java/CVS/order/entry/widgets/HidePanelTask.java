/*
 * Queued task from PaneStateListener; execute calls onPositionsUpdated on the listener's
 * CancelReplacePanel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class HidePanelTask extends RunnableTask {

	final PaneStateListener listener;

	HidePanelTask(PaneStateListener listener) {
		super();

		Objects.requireNonNull(listener);

		this.listener = listener;
	}

	@Override
	public void execute() {

		listener.panel.onPositionsUpdated();
	}

}
