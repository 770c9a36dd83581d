/*
 * Exposes the price chosen by KaufmanAmaBinaryWave's Price property as a ValueFunction, and it
 * serves as the input to the adaptive moving average calculator.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

public class KamaPriceSource implements ValueFunction {
    final KaufmanAmaBinaryWave owner;

    public KamaPriceSource(KaufmanAmaBinaryWave kaufmanAmaBinaryWave) {
        Objects.requireNonNull(kaufmanAmaBinaryWave);
        owner = kaufmanAmaBinaryWave;
    }

    @Override
    public double value(Object x) {
        return owner.selectedPrice(x);
    }
}
