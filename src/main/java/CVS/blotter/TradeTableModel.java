/*
 * Sets up the filter for the trade blotter: each of seven columns is registered under its
 * localized header with a value type, and ColumnValueProvider reads the row values. setRows then
 * supplies the rows the filter works over.
 */
package CVS.blotter;

import CVS.G.condition.FilterManager;
import CVS.collections.ObjectList;
import CVS.util.filter.manager.expression.ValueType;

class TradeTableModel extends FilterManager {

	public TradeTableModel(BlotterColumnModel columnModel) {
		addAttributeType(columnModel.getHeaderByIdentifier("Symbol"), ValueType.STRING);
		addAttributeType(columnModel.getHeaderByIdentifier("Description"), ValueType.STRING);
		// Size is the only column registered as a number; the rest compare as strings.
		addAttributeType(columnModel.getHeaderByIdentifier("Size"), ValueType.NUMBER);
		addAttributeType(columnModel.getHeaderByIdentifier("Last Trade"), ValueType.STRING);
		addAttributeType(columnModel.getHeaderByIdentifier("Net Change"), ValueType.STRING);
		addAttributeType(columnModel.getHeaderByIdentifier("Net Change Perc"), ValueType.STRING);
		addAttributeType(columnModel.getHeaderByIdentifier("Timestamp"), ValueType.STRING);
		
		removeFilter(columnModel.getHeaderByIdentifier("Symbol"));
		
		setEvaluator(new ColumnValueProvider(this, columnModel));
	}

	/**
	 * Hands every trade row, visible or not, to the filter as the rows its editors offer values
	 * from.
	 */
	public void setRows(Iterable rows) {
		ObjectList all = new ObjectList();
		for (Object row : rows) {
			all.add(row);
		}
		setRootNode(all);
	}
}
