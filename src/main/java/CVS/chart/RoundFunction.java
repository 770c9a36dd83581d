/*
 * Rounds half up to a long, then widens it back: 2.5 gives 3.0 and -2.5 gives -2.0.
 */
package CVS.chart;

class RoundFunction extends FunctionEvaluator {
    @Override
    public double apply(Object item) {
        return Math.round(evaluate(0, item));
    }
}
