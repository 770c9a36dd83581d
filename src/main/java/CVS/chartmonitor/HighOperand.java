package CVS.chartmonitor;

import CVS.chart.PriceBar;

/***
 * The high of the bar, rounded to the spacing given at construction
 */
class HighOperand extends NumericOperand {

    HighOperand(final double spacing) {
        super(spacing);
    }

    @Override
    public double evaluate(final PriceBar bar) {
        if (bar == null) {
            return Double.NaN;
        }
        return ConditionCompiler.roundToStep(bar.high, this.value);
    }
}
