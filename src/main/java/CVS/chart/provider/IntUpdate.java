/*
 * Queued change for one int field; UpdateSubscriber.applyUpdate stores value through getSize(key)
 * and reports key as changed.
 */
package CVS.chart.provider;

import java.util.Objects;

class IntUpdate extends TimestampedUpdate {
    IntUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    String key;
    int value;

    @Override
    public String toString() {
        return "UPD:" + key + " = " + value;
    }

}
