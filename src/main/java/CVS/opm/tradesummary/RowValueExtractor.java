/*
 * Supplies cell values to the filter manager. The column key it receives is taken as a column
 * header, mapped to a column id through SummaryFiltersManager, and then looked up in the RowData.
 */
package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;
import CVS.G.filter.manager.ValueExtractor;

/**
 * Evaluator to use inside filter manager in order
 * to test rows of the trades summary table.
 */
class RowValueExtractor implements ValueExtractor {
    
    final SummaryFiltersManager manager;
    /**
     * Creates new evaluator.
     */
    RowValueExtractor(SummaryFiltersManager manager) {
        super();
        if(manager == null) {
            throw new NullPointerException();
        }        
        this.manager = manager;
    }
    
    @Override
    public Object extract(Object object, String colIndex) {
        
        Object value = null;
        try {
            // Anything that is not a RowData gives null, as does a header with no matching column;
            // failures are reported and also give null.
            if( object != null && object instanceof RowData) {
                String id = this.manager.getColumnId(colIndex);
                if( id != null) {
                    value = ((RowData)object).getValue(id);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "OPM - trades summary - extract value from table row");
        }
        return value;
    }

}
