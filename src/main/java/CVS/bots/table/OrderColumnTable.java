/*
 * Lays out order rows as ten columns in fixed order; at width 1000, id_from and id_to get 200
 * pixels each, id_progress gets 100, and account gets 250 from the base weight.
 */
package CVS.bots.table;

public class OrderColumnTable extends ProportionalColumnTable {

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
		addColumn("id_progress");
		
		
	}
	
	@Override
	protected float getColumnWeight(int column) {
		String identifier = getColumn(column).getIdentifier().toString();
		if ("id_from".equals(identifier)) {
			return 0.2f;
		} else if ("id_to".equals(identifier)) {
			return 0.2f;
		} else if ("id_progress".equals(identifier)) {
			return 0.1f;
		} else {
			return super.getColumnWeight(column);
		}
	}

 
}
