/*
 * Lets an average calculator read prices from a TriangularMovingAverage by forwarding each value
 * request to selectPrice, which picks and caches the bar's price.
 */
package CVS.indicators.movingaverage;

import CVS.chart.ValueFunction;

import java.util.Objects;

class TmaPriceSource implements ValueFunction {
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
