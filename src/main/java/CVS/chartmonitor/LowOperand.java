package CVS.chartmonitor;

import CVS.chart.PriceBar;

/***
 * The low of the bar, rounded to the spacing given at construction
 */
class LowOperand extends NumericOperand {

    LowOperand(final double spacing) {
        super(spacing);
    }

    @Override
    public double evaluate(final PriceBar bar) {
        if (bar == null) {
            return Double.NaN;
        }
        return ConditionCompiler.roundToStep(bar.low, this.value);
    }
}
