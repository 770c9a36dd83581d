/*
 * Queued task from PaneStateListener; execute calls onMarketPriceUpdated on the listener's
 * CancelReplacePanel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowPanelTask extends RunnableTask {

	final PaneStateListener listener;

	ShowPanelTask(PaneStateListener listener) {
		super();

		Objects.requireNonNull(listener);

		this.listener = listener;
	}

	@Override
	public void execute() {

		listener.panel.onMarketPriceUpdated();
	}

}
