/*
 * Shows the daily close-price chart of one contract: it owns a ChartData and a ChartPainter over
 * it, repaints whenever that data notifies, and on dispose unregisters itself before releasing
 * painter and data.
 */
package CVS.contractdetails;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.Contract;

import java.awt.Graphics;

/**
 * simple pane with chart
 */
public class ChartPane extends ComponentPanel implements ChartListener {

	private ChartData chartData;
	private ChartPainter painter;

	public ChartPane(Contract contract) {
		chartData = new ChartData(Period.DAILY, contract);
		painter = new ChartPainter(chartData);
		chartData.addListener(this);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;

		chartData.removeListener(this);
		painter.release();
		chartData.release();
		super.dispose();
	}

	@Override
	public void onChartUpdated(ChartData data) {
		// Updates from other ChartData instances are ignored.
		if (chartData != data) {
			return;
		}

		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		painter.paint(g, 0, 0, getWidth(), getHeight());
	}

}
