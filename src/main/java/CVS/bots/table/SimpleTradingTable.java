/*
 * Keeps its PositionsComponent model so that buildSortMenu can clear its rows and addRecord can
 * refresh it.
 */
package CVS.bots.table;

import CVS.H.chart.history.HistoryEntry;
import bot.table.positions.PositionsComponent;

public class SimpleTradingTable extends BaseTradingTable {
	
	private PositionsComponent model2;

	public SimpleTradingTable(PositionsComponent model) {
		super(model);
		this.model2 = model;
	}

	public void buildSortMenu() {
		model2.clearRows();
	}

	public void addRecord(HistoryEntry p) {
		model2.refresh(p);
	}
	

}
