/*
 * Queued change for one timestamp field; UpdateSubscriber.applyUpdate writes value through
 * getTimestampField(key) and reports key as changed.
 */
package CVS.chart.provider;

import java.util.Objects;

class CountUpdate extends TimestampedUpdate {
    CountUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    String key;
    long value;

    @Override
    public String toString() {
        return "UPD:" + key + " = " + value;
    }
}
