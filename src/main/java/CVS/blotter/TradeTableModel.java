package CVS.blotter;

import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

class TradeTableModel extends FilterManager {

	public TradeTableModel(BlotterColumnModel columnModel) {
		// Attributes are keyed by the column model's display names. Only Size is numeric; prices
		// are filtered as text.
		addAttributeType(columnModel.getColumnName("Symbol"), ValueType.STRING);
		addAttributeType(columnModel.getColumnName("Description"), ValueType.STRING);
		addAttributeType(columnModel.getColumnName("Size"), ValueType.NUMBER);
		addAttributeType(columnModel.getColumnName("Last Trade"), ValueType.STRING);
		addAttributeType(columnModel.getColumnName("Net Change"), ValueType.STRING);
		addAttributeType(columnModel.getColumnName("Net Change Perc"), ValueType.STRING);
		addAttributeType(columnModel.getColumnName("Timestamp"), ValueType.STRING);
		
		// Symbol stays registered as an attribute, but its filter is removed after registration.
		removeFilter(columnModel.getColumnName("Symbol"));
		
		// The evaluator is set last, after every attribute type exists.
		setEvaluator(new ColumnValueProvider(this, columnModel));
	}
}
