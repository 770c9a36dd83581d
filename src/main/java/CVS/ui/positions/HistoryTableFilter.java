/*
 * Extends the history table's filter setup so the translated id_to and id_from headers are typed
 * as date-time. PositionTableModel returns these two columns as milliseconds through getLongValue.
 */
package CVS.ui.positions;

import CVS.algo.ui2.Translations;
import CVS.bots.table.HistoryTable;
import CVS.bots.table.model.BotsFilterComponent;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

public class HistoryTableFilter extends BotsFilterComponent {

    public HistoryTableFilter(HistoryTable botsTable) {
        super(botsTable);
    }

    @Override
    public void initFilters() {
    	super.initFilters();
    	
    	try
    	{
    		FilterManager fm = getFilterManager();
    		fm.addAttributeType(Translations.translateHeader("id_to"), ValueType.DATE_TIME);
    		fm.addAttributeType(Translations.translateHeader("id_from"), ValueType.DATE_TIME);
    	} 
    	catch(Throwable t) 
    	{
    		// A failure is reported and swallowed, so the filters set up by super stay usable even
    		// if the extra types are missing.
    		ErrorReporter.report(t, getClass(), "HistoryTableFilterComponent - updateFiltersManagerDefinitionsFromColumnsModel()");
    	} 
    }
}
