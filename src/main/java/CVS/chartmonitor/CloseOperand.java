package CVS.chartmonitor;

import CVS.chart.PriceBar;

/***
 * The close (last price) of the bar, rounded to the spacing given at construction
 */
class CloseOperand extends NumericOperand {

    CloseOperand(final double spacing) {
        super(spacing);
    }

    @Override
    public double evaluate(final PriceBar bar) {
        if (bar == null) {
            return Double.NaN;
        }
        return ConditionCompiler.roundToStep(bar.last, this.value);
    }
}
