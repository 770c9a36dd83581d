/*
 * Runs after each data change in the panel's contract entry field. When the field holds text that
 * matched no contracts, the model filter gets that name with match-all on and its rows are
 * rebuilt. Otherwise match-all is turned off and the panel reloads the current matches.
 */
package CVS.blotter;

import CVS.orderentry6.DataChangeListener;

import java.util.Objects;

class FilterListener implements DataChangeListener
{
	final TabularTradeBlotterPanel panel;

	FilterListener(TabularTradeBlotterPanel panel)
	{
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void onChanged()
	{
        if (panel.hasFilter()) {
			panel.tableModel.getFilter().setText(panel.filterField.getContractName());
			panel.tableModel.getFilter().setMatchAll(true);
			panel.tableModel.rebuildRows();
        } else {
			panel.tableModel.getFilter().setMatchAll(false);
			panel.refresh();
		}
	}
}
