/*
 * Shows one chart model as a white panel with a pie or donut graphic beside a ChartPanel of
 * labelled values, or the values alone when the slice type is VALUES_ONLY. The constructor
 * registers this container as the model's listener, builds the children in bindModel, places them
 * in layoutView, then fills the values through refresh. Font, colour and destroy calls are
 * forwarded to the children. destroy detaches from the model and releases it, so the model must
 * not be used afterwards.
 */
package CVS.chart.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.chart.ChartComponent;
import CVS.ComponentsV2.chart.ChartDataListener;
import CVS.ComponentsV2.chart.DonutChart;
import CVS.ComponentsV2.chart.PieChart;
import CVS.ComponentsV2.chart.PieChart2;
import CVS.ComponentsV2.chart.ColorRule;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.EmptyBorder;

public class ChartContainer extends ComponentPanel implements ChartDataListener {
	
	private ChartType type;
	private PieChart2 model;
	private ComponentPanel pieContainer;
	private ChartComponent chart;
	private ChartPanel valuesPanel;
	
	public ChartContainer(PieChart2 model) {
		try {
			this.model = model;
			this.type = model.getSliceType();
			// bindModel must run before layoutView, because layoutView adds the pieContainer and
			// valuesPanel that bindModel creates.
			bindModel();
			layoutView();
			refresh();
		}
		catch (Exception e) {
			// A failure part way through leaves some children null, which is why most methods
			// check them before use.
			ErrorReporter.report(e, getClass());
		}
	}
	
	@Override
	public void destroy() {
		if (canClose())
			return;
		
		super.destroy();
		
		if (valuesPanel != null) {
			valuesPanel.destroy();
			valuesPanel = null;
		}
		if (pieContainer != null) {
			pieContainer.destroy();
			pieContainer = null;
		}
		if (chart != null) {
			chart.destroy();
			chart = null;
		}
		// The model is detached last, so no listener callback reaches children that are already
		// destroyed.
		if (model != null) {
			model.removeListener(this);
			model.release();
			model = null;
		}
		
		removeAll();
	}
	
	private void bindModel() {
		model.addListener(this);
		buildChart();
		valuesPanel = new ChartPanel(model);
	}

	private void buildChart() {
		if (ChartType.VALUES_ONLY.equals(type))
			return;
		
		// The graphic's kind comes from the model's own chart type, while the VALUES_ONLY check
		// uses the slice type read in the constructor.
		if (model.getChartType().equals(CVS.ComponentsV2.chart.ChartType.DONUT)) {
			DonutChart donut = new DonutChart(model);
			// Only the donut needs its info panel created after construction.
			donut.createInfoPanel();
			chart = donut;
		}
		else {
			chart = new PieChart(model);
		}
		pieContainer = new ComponentPanel();
		pieContainer.setLayout(new BoxLayout(pieContainer, BoxLayout.Y_AXIS));
		pieContainer.add(chart);
		// The glue takes up the spare height below the chart, keeping the chart at the top of its
		// column.
		pieContainer.add(Box.createVerticalGlue());
	}
	
	private void layoutView() {
		setBackground(Color.WHITE);
		setBorder(new EmptyBorder(10, 0, 10, 0));
		// A default GridLayout puts one equal-width column per added component in a single row, so
		// the chart and the values share the width.
		setLayout(new GridLayout());
		if (!ChartType.VALUES_ONLY.equals(type))
			add(pieContainer);
		add(valuesPanel);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		// model is still null when this runs before the constructor body, for example from a
		// superclass constructor.
		if (model == null || canClose())
			return;
		
		if (valuesPanel != null)
			valuesPanel.setFont(font);
		if (chart != null)
			chart.setFont(font);
		if (pieContainer != null)
			pieContainer.setFont(font);
	}
	
	@Override
	public void refresh() {
		if (valuesPanel != null) {
			valuesPanel.refresh();
			repaint();
		}
	}
	
	@Override
	public void showSlice(ColorRule item) {
		repaint();
	}
	
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		
		if (model == null || canClose())
			return;
		
		valuesPanel.setBackground(color);
		if (chart != null)
			chart.setBackground(color);
		if (pieContainer != null)
			pieContainer.setBackground(color);
	}
	
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		
		if (model == null || canClose())
			return;
		
		valuesPanel.setForeground(color);
		if (chart != null)
			chart.setForeground(color);
		if (pieContainer != null)
			pieContainer.setForeground(color);
	}
	
	public boolean hasChart() {
		return chart != null;
	}
	
	public int getPreferredHeight() {
		// The EmptyBorder gives 10 on the top and 10 on the bottom, and 20 more is added, so a
		// values height of 100 yields 140.
		return valuesPanel.getPreferredHeight() + getInsets().bottom + getInsets().top + 20;
	}
	
	/**
	 * With a chart present the grid holds two equal cells, so the width is twice the widest value
	 * item.
	 */
	public int getMaxItemWidth() {
		if (chart != null)
			return valuesPanel.getMaxItemWidth() * 2;
		else
			return valuesPanel.getMaxItemWidth();
	}

	public void layout(int x, int y, int itemWidth) {
		moveBy(x, y);
		// The chart is offset by itemWidth minus the vertical insets: 200 becomes 180 with the
		// 10/10 border.
		itemWidth -= getInsets().bottom + getInsets().top;
		if (chart != null) {
			chart.moveBy(itemWidth, itemWidth);
			if (pieContainer != null) 
				pieContainer.moveBy(x/2, y-20);
			if (valuesPanel != null)
				valuesPanel.moveBy(x/2, y-20);
		}
		else 
			if (valuesPanel != null)
				valuesPanel.moveBy(x, y-20);
	}

	@Override
	public void showMessage(String message) {
		valuesPanel.setTitle(message);
	}

	public void updateLabels() {
		model.refresh();
	}

	public void updateData(AccountDescription account, CurrencyCode currency, AccountDataProvider provider, boolean useRate) {
		if (model == null)
			return;
		
		model.updateData(account, currency, provider, useRate);
	}
	
}
