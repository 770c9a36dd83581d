package CVS.chartmonitor;

import CVS.chart.AbstractIndicator;
import CVS.chart.PriceBar;

/***
 * The value of an indicator component at the bar, rounded to the spacing given at construction.
 * Without a component name the indicator's first component is used.
 */
class ReferenceOperand extends NumericOperand {

    private AbstractIndicator indicator;
    private String component;

    ReferenceOperand(final AbstractIndicator indicator, final String component, final double spacing) {
        super(spacing);
        this.indicator = indicator;
        this.component = component;
    }

    @Override
    public double evaluate(final PriceBar bar) {
        if (this.indicator == null || bar == null) {
            return Double.NaN;
        }
        final double raw = (this.component == null) ?
                this.indicator.getValue(0, bar) : this.indicator.getValueByName(this.component, bar);
        return ConditionCompiler.roundToStep(raw, this.value);
    }
}
