/*
 * Presents an IndicatorFormula as a SeriesDescriptor2 by forwarding each query to the wrapped
 * formula: the formula name serves as both name and display text, its label as both tooltip and
 * category, and inputs and output type pass through unchanged.
 */
package CVS.indicator.builder;

import CVS.chart.SeriesDescriptor2;
import CVS.chart.ValueType;
import CVS.collections.ObjectListView;

class FunctionDescriptorAdapter implements SeriesDescriptor2 {
    final IndicatorFormula formula;

    FunctionDescriptorAdapter(IndicatorFormula function) {
        this.formula = function;
    }

    @Override
    public String getName() {
        return formula.getName();
    }

    @Override
    public String getDisplayText() {
        return formula.getName();
    }

    @Override
    public String getTooltip() {
        return formula.getLabel();
    }

    @Override
    public String getCategory() {
        return formula.getLabel();
    }

    @Override
    public ObjectListView getInputs() {
        return formula.getInputs();
    }

    @Override
    public ValueType getOutput() {
        return formula.getOutput();
    }
}
