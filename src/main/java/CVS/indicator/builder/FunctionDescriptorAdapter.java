package CVS.indicator.builder;

import CVS.chart.SeriesDescriptor2;
import CVS.chart.ValueType;
import CVS.collections.ObjectListView;

/**
 * Offers a user function as a series descriptor. Tooltip and category are both the function's
 * description.
 */
class FunctionDescriptorAdapter implements SeriesDescriptor2 {
    final IndicatorFormula formula;

    FunctionDescriptorAdapter(IndicatorFormula function) {
        this.formula = function;
    }

    @Override
    public String getDisplayText() {
        return formula.getName();
    }

    @Override
    public String getTooltip() {
        return formula.getDescription();
    }

    @Override
    public String getCategory() {
        return formula.getDescription();
    }

    @Override
    public ObjectListView getParameters() {
        // The parameters are parsed again on every call.
        return formula.parseParameters();
    }

    @Override
    public ValueType getReturnType() {
        return formula.getReturnType();
    }
}
