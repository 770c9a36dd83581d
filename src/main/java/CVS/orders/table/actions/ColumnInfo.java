/*
 * Mutable identifier, left offset and width of one table column.
 */
package CVS.orders.table.actions;

import java.util.Objects;

class ColumnInfo {

	public String identifier;
	public int offset;
	public int width;
	
	ColumnInfo(ColumnsMonitor monitor) {
		Objects.requireNonNull(monitor);
	}
}
