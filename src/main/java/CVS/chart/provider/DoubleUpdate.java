/*
 * Queued change for one double value field; UpdateSubscriber.applyUpdate stores value through
 * getField(key) and reports key as changed.
 */
package CVS.chart.provider;

import java.util.Objects;

class DoubleUpdate extends TimestampedUpdate {
    DoubleUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    String key;
    double value;

    @Override
    public String toString() {
        return "UPD:" + key + " = " + value;
    }

}
