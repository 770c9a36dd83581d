/*
 * Wraps a PriceLegPanel so its ask display can be refreshed as a queued task; execute calls
 * updateAsk on the panel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class AskUpdateTask extends RunnableTask {

	final PriceLegPanel panel;

	AskUpdateTask(PriceLegPanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void execute() {

		panel.updateAsk();
	}

}
