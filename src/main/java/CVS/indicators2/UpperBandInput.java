/*
 * Supplies the middle value for UpperBandIndicator: the simple moving average at an item, using
 * the indicator's provider field and the period stored by bandAt.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class UpperBandInput implements ValueFunction {
    final UpperBandIndicator indicator;

    UpperBandInput(UpperBandIndicator indicator) {
        Objects.requireNonNull(indicator);
        this.indicator = indicator;
    }

    @Override
    public double value(Object item) {
        return indicator.filter.compute(item, indicator.provider, indicator.period);
    }
}
