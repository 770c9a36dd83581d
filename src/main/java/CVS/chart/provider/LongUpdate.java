/*
 * Queued change for one size field, read with getRoundedLong; UpdateSubscriber.applyUpdate stores
 * it through getSize(key) and reports key.
 */
package CVS.chart.provider;

import java.util.Objects;

class LongUpdate extends TimestampedUpdate {
    LongUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    String key;
    long value;

    @Override
    public String toString() {
        return "UPD:" + key + " = " + value;
    }

}
