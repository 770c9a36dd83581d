/*
 * Exposes the first EMA of a DoubleExponential as a ValueFunction: each item's value is firstEma
 * over the provider and period that compute last stored.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class DoubleExponentialInput implements ValueFunction {
    final DoubleExponential indicator;

    DoubleExponentialInput(DoubleExponential indicator) {
        Objects.requireNonNull(indicator);
        this.indicator = indicator;
    }

    @Override
    public double value(Object item) {
        return indicator.firstEma.compute(item, indicator.provider, indicator.period);
    }
}
