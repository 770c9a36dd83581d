/*
 * Supplies the filter manager with a cell value for a row. The attribute name, which is a column
 * header, is turned into a column identifier through ColumnFilters and read from the PriceRow. A
 * null record, an unknown header or a failure gives null, and failures are reported.
 */
package CVS.E.chartprices.table;

import CVS.G.filter.manager.ValueExtractor;
import CVS.util.ErrorReporter;

import java.util.Objects;

public class FilterValueExtractor implements ValueExtractor {
	final ColumnFilters columnFilters;

	  public FilterValueExtractor(ColumnFilters columnFilters) {
	    Objects.requireNonNull(columnFilters);
	    this.columnFilters = columnFilters;
	  }

	  @Override
	  public Object extract(Object record, String attributeName) {
	    try {
	      if (record == null) return null;
	      String columnIdentifier = this.columnFilters.valueFor(attributeName);
	      if (columnIdentifier == null) return null;
	      return ((PriceRow) record).getValue(columnIdentifier);
	    } catch (Throwable ex) {
	      ErrorReporter.report(ex, this.getClass(), "Extract value for the specified row and column");
	      return null;
	    }
	  }
}
