/*
 * An evaluator that hands each item straight to a wrapped ValueFunction, without reading any plot
 * arguments.
 */
package CVS.chart;

class DirectEvaluator
extends FunctionEvaluator {
    private ValueFunction expression;

    public DirectEvaluator(ValueFunction valueFunction) {
        this.expression = valueFunction;
    }

    @Override
    public double computeValue(Object object) {
        return this.expression.value(object);
    }
}
