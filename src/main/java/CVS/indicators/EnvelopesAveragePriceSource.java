/*
 * Feeds the inner simple or exponential average by returning the owning Envelopes' Average Price
 * value for each point, and rejects a null owner.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class EnvelopesAveragePriceSource implements ValueFunction {

    final Envelopes owner;

    EnvelopesAveragePriceSource(Envelopes e) {       
        super();
        Objects.requireNonNull(e);
        this.owner = e;
    }

    @Override
    public double value(final Object obj) {
        return owner.averagePriceComponent(obj);
    }
}
