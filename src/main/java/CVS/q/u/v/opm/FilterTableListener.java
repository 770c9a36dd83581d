package CVS.q.u.v.opm;

import CVS.G.filter.manager.ValueExtractor;
import CVS.deviations.table.TreeNode2;
import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;

/**
 * Gives the OPM filter manager a row's value by column header. Text values lose their order
 * numbers, so rows that differ only in them share one filter value. A row that is not a table
 * node, an unknown header or any failure yields null.
 */
class FilterTableListener implements ValueExtractor {
	private final OrderFilterPanel owner;

	FilterTableListener(OrderFilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public Object extract(Object item, String variableName) {
		try {
			if (!(item instanceof TreeNode2)) return null;
			OrderColumn column = OrderColumn.fromHeader(variableName);
			if (column == null) return null;
			Object value = ((TreeNode2) item).getCellValue(column);
			return value instanceof String ? owner.stripOrderNumbers((String) value) : value;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OPM - filter value for " + variableName);
			return null;
		}
	}
}
