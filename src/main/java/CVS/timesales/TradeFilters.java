package CVS.timesales;

import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterException;
import CVS.util.filter.manager.expression.ValueType;

/**
 * Filters manager - ensures that the filter parser knows the available
 * attributes in the system and can access them accordingly.
 */
public class TradeFilters extends FilterManager {

    public TradeFilters(TimeSalesTableModel context) {
        // Time and Value are registered as string attributes. A failure is reported, not thrown,
        // so the evaluator may stay unset.
        try {
            this.addAttributeType(context.getHeaderByIdentifier("Time"), ValueType.STRING);
            this.addAttributeType(context.getHeaderByIdentifier("Value"), ValueType.STRING);
            this.setEvaluator(new TradeFilterValues(this, context));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "TsFiltersManager - constructor()");
        }
    }

    /**
     * The expression shown for the current filter ("none" without one).
     */
    public String getFilterText() {
        return getExpression();
    }

    /**
     * Applies the expression; an empty text clears the filter. A parse failure is reported.
     */
    public void setFilterText(String text) {
        try {
            applyExpression(text);
        } catch (FilterException e) {
            ErrorReporter.report(e, getClass(), "TsFiltersManager - setFilterText()");
        }
    }
}
