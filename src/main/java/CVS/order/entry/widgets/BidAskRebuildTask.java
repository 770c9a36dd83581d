/*
 * Lets BidAskPanel.rebuild be queued onto the Swing event thread; execute calls rebuild on the
 * held panel.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class BidAskRebuildTask extends RunnableTask {

	final BidAskPanel panel;

	BidAskRebuildTask(BidAskPanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	protected void execute() {
		panel.rebuild();
	}

}
