/*
 * Lays out history rows as nine columns in fixed order; id_from and id_to each take a quarter of
 * the width, and the rest use the base weights.
 */
package CVS.bots.table;

public class HistoryColumnTable extends ProportionalColumnTable {

	@Override 
	protected void initColumns() {
		addColumn("commands");
		addColumn("name");
		addColumn("account");
		addColumn("instrument");
		addColumn("chart");
		addColumn("id_from");
		addColumn("id_to");
		addColumn("profit/loss");
		addColumn("monetary");
		
		
	}
	
	@Override
	protected float getColumnWeight(int column) {
		String identifier = getColumn(column).getIdentifier().toString();
		if ("id_from".equals(identifier) ||
				"id_to".equals(identifier)) {
			return 0.25f;
		} else {
			return super.getColumnWeight(column);
		}
	}

	 

}
