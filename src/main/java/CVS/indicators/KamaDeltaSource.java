/*
 * Exposes KaufmanAmaBinaryWave's bar-to-bar change in the adaptive average as a ValueFunction,
 * which feeds its standard deviation.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class KamaDeltaSource implements ValueFunction {
    final KaufmanAmaBinaryWave owner;

    public KamaDeltaSource(KaufmanAmaBinaryWave b) {
        Objects.requireNonNull(b);
        owner = b;
    }

    @Override
    public double value(Object x) {
        return owner.priceDelta(x);
    }
}
