/*
 * Sets up column filtering for the strategies table: the NM, AC and CT headers are fetched from
 * the column source and registered as string attributes, and the name column gets a contains
 * filter. ColumnValueProvider calls back through lookupValue to map a header to its identifier.
 */
package CVS.orders.table.actions;

import CVS.G.condition.FilterManager;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;

/**
 * Column filter manager controlling table columns (headers).
 * 
 *
 */
class StrategyColumns extends FilterManager {

	private final OrdersTable source;
	final String lookupValue(String header) { return source == null ? null : source.getIdentifierByHeader(header); }
	
	public StrategyColumns(OrdersTable source) {
		this.source = source;
		setEvaluator(new ColumnValueProvider(this));
		String nameHeader = source.getHeaderByIdentifier("NM");
		addAttributeType(nameHeader, ValueType.STRING);
		addAttributeType(source.getHeaderByIdentifier("AC"), ValueType.STRING);
		addAttributeType(source.getHeaderByIdentifier("CT"), ValueType.STRING);
		addFilter(nameHeader, Operator.CONTAINS);
	}
	
}
