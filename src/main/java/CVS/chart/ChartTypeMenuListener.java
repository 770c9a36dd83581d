package CVS.chart;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JCheckBoxMenuItem;

class ChartTypeMenuListener extends ActionListenerAdapter {
	private JCheckBoxMenuItem barItem;
	private JCheckBoxMenuItem lineItem;
	private JCheckBoxMenuItem dotItem;
	private JCheckBoxMenuItem candleItem;
	final ChartArea panel;

	ChartTypeMenuListener(ChartArea panel, JCheckBoxMenuItem btItem, JCheckBoxMenuItem ltItem, JCheckBoxMenuItem dtItem, JCheckBoxMenuItem ctItem) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
		this.barItem = btItem;
		this.lineItem = ltItem;
		this.dotItem = dtItem;
		this.candleItem = ctItem;
	}

	@Override
	public void handleAction(ActionEvent e) {
		// The cast assumes every event source is a JCheckBoxMenuItem; any other source throws
		// ClassCastException.
		JCheckBoxMenuItem item = (JCheckBoxMenuItem)e.getSource();
		if(item.equals(barItem)) {
			panel.chartView.setChartType((byte)3);
		} else if(item.equals(lineItem)) {
			panel.chartView.setChartType((byte)2);
		} else if(item.equals(dotItem)) {
			panel.chartView.setChartType((byte)4);
		} else if(item.equals(candleItem)) {
			panel.chartView.setChartType((byte)1);
		}
	}
}
