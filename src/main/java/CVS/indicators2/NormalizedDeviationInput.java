/*
 * Feeds each item's HlcSum value to NormalizedDeviation's average and deviation helpers, whatever
 * provider the caller passes.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class NormalizedDeviationInput implements ValueFunction {
    final NormalizedDeviation indicator;

    NormalizedDeviationInput(NormalizedDeviation indicator) {
        Objects.requireNonNull(indicator);
        this.indicator = indicator;
    }

    @Override
    public double value(Object item) {
        return indicator.hlcSum.value(item);
    }
}
