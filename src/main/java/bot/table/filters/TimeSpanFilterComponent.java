/*
 * Registers the value types of the time-span table's extra columns with the filter manager, so
 * filters treat the from and to columns as date-times and the progress column as a number. The
 * base definitions are added first by super.initFilters, then these three.
 */
package bot.table.filters;

import CVS.algo.ui2.Translations;
import CVS.bots.table.ActionTable;
import CVS.bots.table.model.BotsFilterComponent;
import CVS.G.condition.FilterManager;
import CVS.util.filter.manager.expression.ValueType;
import CVS.util.ErrorReporter;

public class TimeSpanFilterComponent
    extends BotsFilterComponent
{
    public TimeSpanFilterComponent(ActionTable parent)
    {
        super(parent);
    }

    @Override
    public void initFilters()
    {
        super.initFilters();
        try
        {
            FilterManager filterManager = getFilterManager();
            filterManager.addAttributeType(Translations.translateHeader("id_from"), ValueType.DATE_TIME);
            filterManager.addAttributeType(Translations.translateHeader("id_to"), ValueType.DATE_TIME);
            filterManager.addAttributeType(Translations.translateHeader("id_progress"), ValueType.NUMBER);
        }
        catch(Throwable e)
        {
            // Any failure, including an Error, is reported and not rethrown, so the table still
            // opens, possibly without some of these additions.
            ErrorReporter.report(e, getClass(), "BotTableFilterComponent - updateFiltersManagerDefinitionsFromColumnsModel()");
        }
    }
}
