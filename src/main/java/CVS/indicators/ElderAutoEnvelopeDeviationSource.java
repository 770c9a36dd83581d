/*
 * Feeds the standard-deviation calculator by returning the owning ElderAutoEnvelope's deviation
 * ratio for each point, and rejects a null owner.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class ElderAutoEnvelopeDeviationSource implements ValueFunction {

    final ElderAutoEnvelope owner;

    public ElderAutoEnvelopeDeviationSource(ElderAutoEnvelope ae) {
        super();
        Objects.requireNonNull(ae);
        this.owner = ae;
    }

    @Override
    public double value(Object obj) {
        return owner.deviationComponent(obj);
    }
}
