/*
 * Queued change pairing a double value with its timestamp; applyUpdate writes firstValue through
 * getField and secondValue through getTimestampField, reporting both keys.
 */
package CVS.chart.provider;

import java.util.Objects;

class PairUpdate extends TimestampedUpdate {
    PairUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    String firstKey;
    double firstValue;
    String secondKey;
    long secondValue;

    @Override
    public String toString() {
        return "UPD:" + firstKey + " = " + firstValue + " - " + secondKey + " = " + secondValue;
    }

}
