/*
 * Pie chart drawn as a donut with a Swing panel placed in its middle, using the ChartType from
 * CVS.chart.view rather than this package's enum. On each paint the middle panel is resized to the
 * model's label size and moved to the model's centre point. Colour, font and model changes are
 * forwarded to the single child it holds, such as the ChartInfoPanel from createInfoPanel.
 */
package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.chart.view.ChartType;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Point;

public class DonutChart extends PieChart {

	private ComponentPanel centerPanel;
	private ChartInfoPanel infoPanel;
	private Point offset;

	///////////////////////////////////////////////////////////////////////////

	public DonutChart(PieChart2 theModel) {
		super(theModel);
		// PieChart's constructor has just set PIE on the model, so this call overrides it with
		// DONUT.
		theModel.setSliceType(ChartType.DONUT);
		offset = new Point();
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void initComponents() {
		setLayout(new GridBagLayout());
		// Runs inside the superclass constructor; centerPanel has no field initializer, so this
		// assignment is not overwritten once the subclass fields are initialised.
		centerPanel = new ComponentPanel();
		add(centerPanel);
	}

	@Override
	public void setModel(PieChart2 theModel) {
		super.setModel(theModel);
		// Only a child implementing ModelBindable, such as ChartInfoPanel, is moved to the new
		// model.
		if (getChart() instanceof ModelBindable) {
			ModelBindable chart = (ModelBindable) getChart();
			chart.bindModel(theModel);
		}
	}

	@Override
	protected void applyChartType() {
		model.setSliceType(ChartType.DONUT);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		super.dispose();
		offset = null;

		if (centerPanel != null) {
			centerPanel.dispose();
			centerPanel = null;
		}
		if (infoPanel != null) {
			infoPanel.dispose();
			infoPanel = null;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public void createInfoPanel() {
		// Any previous info panel is disposed, then a new one bound to the current model becomes
		// the centre panel's only child.
		if (infoPanel != null) {
			infoPanel.dispose();
		}
		infoPanel = new ChartInfoPanel(model);
		setChart(infoPanel);
	}

	public ComponentPanel getChart() {
		if (centerPanel == null || centerPanel.getComponentCount() == 0)
			return null;
		// The child, when present, was installed by setChart.
		Component aux = centerPanel.getComponent(0);
		if (aux instanceof ComponentPanel)
			return (ComponentPanel) aux;
		else
			return null;
	}

	public void setChart(ComponentPanel comp) {
		if (centerPanel == null)
			return;
		centerPanel.removeAll();
		// A BorderLayout child added without constraints goes to the centre and fills the panel.
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(comp);
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			// The centre panel becomes a labelSize square, e.g. 80 gives 80 by 80, and a null
			// centre point leaves it where it was.
			int labelSize = model.getLabelSize();

			Dimension labelDim = new Dimension(labelSize, labelSize);
			centerPanel.setSize(labelDim);
			centerPanel.setPreferredSize(labelDim);

			offset = model.getCenterPoint();
			if (offset != null) {
				centerPanel.setLocation(offset.x, offset.y);
				centerPanel.validate();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Donut Chart - Paint component");
		}
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// Forwarded only when the centre panel holds exactly one child, the one installed by
		// setChart.
		if (centerPanel != null && centerPanel.getComponentCount() == 1) {
			centerPanel.setBackground(bg);
			centerPanel.getComponent(0).setBackground(bg);
		}
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (centerPanel != null && centerPanel.getComponentCount() == 1) {
			centerPanel.getComponent(0).setForeground(fg);
		}
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if (centerPanel != null && centerPanel.getComponentCount() == 1) {
			centerPanel.getComponent(0).setFont(f);
		}
	}

	///////////////////////////////////////////////////////////////////////////

}
