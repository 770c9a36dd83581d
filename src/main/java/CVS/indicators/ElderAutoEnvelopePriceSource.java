/*
 * Feeds both EMA calculators by returning the owning ElderAutoEnvelope's selected bar price for
 * each point, and rejects a null owner.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class ElderAutoEnvelopePriceSource implements ValueFunction {

    final ElderAutoEnvelope owner; 

    ElderAutoEnvelopePriceSource(ElderAutoEnvelope ae) {
        super();
        Objects.requireNonNull(ae);
        this.owner = ae;
    }

    @Override
    public double value(Object obj) {
        return owner.priceComponent(obj);
    }
}
