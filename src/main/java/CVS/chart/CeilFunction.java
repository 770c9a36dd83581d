package CVS.chart;

/**
 * Ceils argument 0. NaN and infinities pass through unchanged.
 */
class CeilFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.ceil(evaluate(0, item));
    }
}
