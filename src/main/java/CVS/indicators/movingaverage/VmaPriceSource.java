package CVS.indicators.movingaverage;

import CVS.app.chart.ValueProvider;

import java.util.Objects;

/**
 * Feeds the owner's selected price to the averages; the owner must be non-null.
 */
class VmaPriceSource implements ValueProvider {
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
