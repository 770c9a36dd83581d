/*
 * Queued task that calls PriceChartPanel.refresh, which repaints the chart unless its contract is
 * null.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class PriceChartRefreshTask extends RunnableTask {

	final PriceChartPanel panel;

	PriceChartRefreshTask(PriceChartPanel panel) {
		super();

		Objects.requireNonNull(panel);

		this.panel = panel;
	}

	@Override
	public void execute() {

		panel.refresh();
	}

}
