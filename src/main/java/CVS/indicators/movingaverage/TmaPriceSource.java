package CVS.indicators.movingaverage;

import CVS.app.chart.ValueProvider;

import java.util.Objects;

/**
 * Feeds the owner's selected price to the average; the owner must be non-null.
 */
class TmaPriceSource implements ValueProvider {
    final TriangularMovingAverage owner;

    TmaPriceSource(TriangularMovingAverage owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public double value(Object o) {
        return owner.selectPrice(o);
    }
}
