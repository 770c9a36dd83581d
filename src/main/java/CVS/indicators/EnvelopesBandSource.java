/*
 * Feeds the outer simple average by returning the owning Envelopes' selected Price value for each
 * point, and rejects a null owner.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class EnvelopesBandSource implements ValueFunction {

    final Envelopes owner; 

    EnvelopesBandSource(Envelopes e) {
        super();
        Objects.requireNonNull(e);
        this.owner = e;
    }

    @Override
    public double value(Object obj) {
        return owner.bandSourceValue(obj);
    }
}
