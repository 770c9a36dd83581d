/*
 * Plain pie chart view: it sets the model to the pie slice type and paints by handing the model
 * its Graphics2D, current size and background.
 */
package CVS.ComponentsV2.chart;

import CVS.chart.view.ChartType;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;

public class PieChart extends ChartComponent {

	public PieChart(PieChart2 theModel) {
		super(theModel);
		theModel.setSliceType(ChartType.PIE);
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void dispose() {
		if (canClose())
			return;
		super.dispose();
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void initComponents() {
		setLayout(new GridBagLayout());
	}

	@Override
	protected void applyChartType() {
		model.setSliceType(ChartType.PIE);
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			Graphics2D g2d = (Graphics2D) g;
			// Antialiasing is turned on only for the model's drawing; the previous hint is put
			// back afterwards so later painting with the same Graphics is unaffected.
			Object renderHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			model.paint(g2d, getSize(), getBackground());

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderHint);
		} catch (Throwable t) {
			// Painting errors are reported instead of thrown out of the paint call.
			ErrorReporter.report(t, getClass(), "Pie Chart - Paint component");
		}
	}

	///////////////////////////////////////////////////////////////////////////
}
