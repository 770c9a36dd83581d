/*
 * Lays out trades with time at 0.22 and the six other columns at 0.13 each, adding to 1.0, so
 * width 1000 gives 220 and 130 pixels.
 */
package CVS.bots.table;

public class TradeColumnTable extends ProportionalColumnTable {
 
	protected void initColumns() {
		addColumn("time");
		addColumn("side");
		addColumn("size");
		addColumn("instrument");
		addColumn("price");
		addColumn("profit/loss");
		addColumn("monetary");
	}

	@Override
	protected float getColumnWeight(int column) {
		switch (getColumnName(column)) {
		case "time":
			return 0.22f;
		case "size":
		case "side":
		case "instrument":
		case "profit/loss":
		case "price":
		case "monetary":
			return 0.13f;
		}
		return 0.1f;
	}

}
