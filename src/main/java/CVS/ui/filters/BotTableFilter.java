/*
 * Extends the bots table's filter setup with a "startup" attribute typed as date-time, registered
 * under the translated header, so filter expressions on that column compare dates rather than
 * text.
 */
package CVS.ui.filters;

import CVS.algo.ui2.Translations;
import CVS.bots.table.BotsTable;
import CVS.bots.table.model.BotsFilterComponent;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;

public class BotTableFilter extends BotsFilterComponent {

    public BotTableFilter(BotsTable botsTable) {
        super(botsTable);
    }

    @Override
    public void initFilters() {
    	// The base filters are set up first, so the added type joins the existing definitions.
    	super.initFilters();
    	
    	try
    	{
    		FilterManager fm = getFilterManager();
    		fm.addAttributeType(Translations.translateHeader("startup"), ValueType.DATE_TIME);
    	} 
    	catch(Throwable t) 
    	{
    		// A failure is reported and swallowed, which leaves the base filters usable.
    		ErrorReporter.report(t, getClass(), "BotTableFilterComponent - updateFiltersManagerDefinitionsFromColumnsModel()");
    	} 
    }
}
