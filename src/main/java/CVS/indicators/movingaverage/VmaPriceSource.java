/*
 * Lets an average calculator read prices from a VariableMovingAverage by forwarding each value
 * request to selectPrice, which picks and caches the bar's price.
 */
package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

class VmaPriceSource implements ValueFunction {
    final VariableMovingAverage owner;

    VmaPriceSource(VariableMovingAverage owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public double value(Object o) {
        return owner.selectPrice(o);
    }
}
