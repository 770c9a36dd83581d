/*
 * Builds filter attributes from the summary column headers. The constructor installs a
 * RowValueExtractor bound to this manager and registers each column header as a string attribute.
 * The extractor calls getColumnId to turn a header back into a column id. After reset drops the
 * column model, refreshFilters does nothing and getColumnId returns null.
 */
package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

/**
 * Manager that converts column models into filters manager.
 */
class SummaryFiltersManager extends FilterManager {

    private SummaryColumnModel columnModel;

    /**
     * Creates new filters manager.
     */
    public SummaryFiltersManager(SummaryColumnModel model) {
        super();
        // This must be assigned before refreshFilters runs, because that method reads it.
        this.columnModel = model;
        
        try {
            setEvaluator(new RowValueExtractor(this));
            refreshFilters();
        } catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "OPM - trades summary - update filters manager");
        }
    }

    @Override
    public void reset() {
        this.columnModel = null;
    }

    public void refreshFilters() {
        
        try {
            
            SummaryColumnModel model = this.columnModel;
            if(model == null) {
                return;
            }
    
            for (int i = 0; i < model.getColumnCount(); i++) {
                this.addAttributeType( model.getColumn(i).getHeaderValue().toString(), ValueType.STRING);
            }
            // The header is looked up by identifier, so it matches the localized text that was
            // registered above.
            removeFilter( model.getHeaderByIdentifier( "Contract" ) );
        } catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "OPM - trades summary - update filters manager from columns model");
        }
    }

    /**
     * Returns column id for the specified column header.
     */
    final String getColumnId(String header) {
        String id = null;
        try {
            SummaryColumnModel model = this.columnModel;
            if(model != null) {
                // The lookup works on header text: the localized header of the "Net Pos" column
                // gives back "Net Pos".
                id = model.getIdentifierByHeader(header);
            }
        } catch (Throwable e) {
            ErrorReporter.report( e, this.getClass(), "OPM - trades summary - update filters manager, get column id");
        }
        return id;
    }
}
