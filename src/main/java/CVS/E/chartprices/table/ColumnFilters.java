/*
 * Registers each column of a PriceColumnModel with the filter manager under its header text, typed
 * as number, date-time or string. It also maps headers back to column identifiers for the
 * FilterValueExtractor it installs as evaluator.
 */
package CVS.E.chartprices.table;

import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;
import CVS.util.ErrorReporter;

public class ColumnFilters extends FilterManager {
	 private PriceColumnModel columns;
	  
	  public ColumnFilters(PriceColumnModel columns) {
		    this.columns = columns;
		    setEvaluator(new FilterValueExtractor(this));
		    updateFilters();
	  }
	  
	  @Override
	  public void reset() {
	    // With the columns dropped, later updateFilters calls return without registering anything.
	    this.columns = null;
	  }
	  
	  public void updateFilters() {
		    try {
		      if (columns == null) return;
		      for (int i = 0; i < columns.getColumnCount(); i++) {
		        // The type follows the header text: for example, "High" becomes NUMBER,
		        // "Timestamp" becomes DATE_TIME and "PFI" becomes STRING.
		        String header = columns.getColumn(i).getHeaderValue().toString();
		        if (PriceColumnModel.isNumericColumn(header)) {
		          addAttributeType(header, ValueType.NUMBER);
		        } else if (PriceColumnModel.isDateColumn(header)) {
		          addAttributeType(header, ValueType.DATE_TIME);
		        } else {
		          addAttributeType(header, ValueType.STRING);
		        }
		      }

		    } catch (Throwable ex) {
		      ErrorReporter.report(ex, this.getClass(), "update filters manager from the columns model");
		    }
		  }
	  
	  final String valueFor(String header) {
		    return this.columns.getIdentifierByHeader(header);
		  }

}
