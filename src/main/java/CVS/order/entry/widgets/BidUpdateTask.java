/*
 * Wraps a PriceLegPanel so its bid display can be refreshed as a queued task; execute calls
 * updateBid on the panel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class BidUpdateTask extends RunnableTask {

	final PriceLegPanel panel;

	BidUpdateTask(PriceLegPanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void execute() {

		panel.updateBid();
	}

}
