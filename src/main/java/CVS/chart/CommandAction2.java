/*
 * Copies one indicator value to the clipboard, for the bar under the point where the chart popup
 * menu was opened, with the contract name, a description and a quoted expression. It returns
 * without copying when there is no chart, no symbol or no bar at that point.
 */
package CVS.chart;

import CVS.util.ConsoleLogger;

import java.awt.event.ActionEvent;
import java.util.Objects;

class CommandAction2 extends CopyFieldItem {
	private String label = null;
	private AbstractIndicator orderModel;
	final ChartArea panel;

	public CommandAction2(ChartArea panel, String id, String label, AbstractIndicator orderModel) {
		super(panel, id);
		Objects.requireNonNull(panel);
		this.panel = panel;
		this.label = label;
		this.orderModel = orderModel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		AbstractChart series = panel.getChart();
		ChartPopupMenu menu = menuOf(e.getSource());
		String databaseName = series == null ? null : series.getSymbolInfo().getSymbol();
		if(databaseName == null) {
			ConsoleLogger.println("contract is null");
			return;
		}
		ChartDescriptor descriptor = series.getSymbolInfo().getChartDescriptor();
		// With a descriptor the name gains its cache key in brackets, e.g. symbol ES with key 5
		// gives "ES(5)".
		String contractName = descriptor == null ? databaseName : databaseName + "(" + descriptor.getCacheKey() + ")";
		ClipboardCopier copier = new ClipboardCopier();
		int componentIndex = 0;
		String expression = null;
		// A command equal to the label addresses the whole indicator at component 0; any other
		// command names a component, e.g. label MA and command Fast give 'MA.Fast' and the index
		// of Fast.
		if(label.equals(command)) {
			expression = "'" + label + "'";
		} else {
			expression = "'" + label + "." + command + "'";
			componentIndex = orderModel.indexOfComponent(command);
		}
		// the bar under the point the menu was opened at
		PriceBar bar = menu == null ? null : barAt(series, menu.getPointX());
		if(bar == null) {
			return;
		}
		copier.addEntry(contractName,
						orderModel.getDescription() + "(" + command + ")",
						expression,
						String.valueOf(orderModel.getValueAt(componentIndex, bar)));
		copier.copyToClipboard();
	}
}
