package CVS.chartmonitor;

import CVS.chart.PriceBar;

/***
 * The open (first price) of the bar, rounded to the spacing given at construction
 */
class OpenOperand extends NumericOperand {

    OpenOperand(final double spacing) {
        super(spacing);
    }

    @Override
    public double evaluate(final PriceBar bar) {
        if (bar == null) {
            return Double.NaN;
        }
        return ConditionCompiler.roundToStep(bar.first, this.value);
    }
}
