/*
 * Queued change for a value, its rounded size and its timestamp; applyUpdate writes all three keys
 * and also copies thirdValue into the shared "ts" timestamp.
 */
package CVS.chart.provider;

import java.util.Objects;

class TripleUpdate extends TimestampedUpdate {
    TripleUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    String firstKey;
    double firstValue;
    String secondKey;
    long secondValue;
    String thirdKey;
    long thirdValue;

    @Override
    public String toString() {
        return "UPD:" + firstKey + " = " + firstValue + " - " + secondKey + " = " + secondValue + " - " + thirdKey
                + " = " + thirdValue;
    }

}
