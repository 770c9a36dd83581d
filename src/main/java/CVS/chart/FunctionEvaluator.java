package CVS.chart;

import CVS.collections.ObjectListView;

/**
 * Base evaluator. The argument list arrives through onPlotChanged and must be set before any
 * evaluate or getArgument call.
 */
class FunctionEvaluator
implements PlotListener, ValueFunction {
    private ObjectListView arguments;

    @Override
    public void onPlotChanged(ObjectListView objectListView) {
        this.arguments = objectListView;
    }

    @Override
    public double value(Object object) {
        return apply(object);
    }

    /**
     * The value at the given item. Subclasses override this or computeValue.
     */
    public double apply(Object item) {
        return computeValue(item);
    }

    public double computeValue(Object object) {
        return Double.NaN;
    }

    /**
     * Truncates toward zero, e.g. 14.9 becomes 14 and -2.7 becomes -2.
     */
    public int evaluateInt(int n, Object object) {
        return (int)this.getArgument(n).value(object);
    }

    public double evaluate(int n, Object object) {
        return this.getArgument(n).value(object);
    }

    /**
     * A formula's arguments (a function usage, a constant) are value providers, read here as value
     * functions through their valueOf.
     */
    public ValueFunction getArgument(int n) {
        ValueProvider argument = (ValueProvider)this.arguments.get(n);
        return argument instanceof ValueFunction ? (ValueFunction)argument : argument::valueOf;
    }
}
