/*
 * Queued change carrying a new Adjustment; UpdateSubscriber.applyUpdate stores it with
 * setAdjustment and reports it as "ca".
 */
package CVS.chart.provider;

import CVS.quotes.Adjustment;

import java.util.Objects;

class CaUpdate extends TimestampedUpdate {

    CaUpdate(ContractQuotePump qoq) {
        super(Objects.requireNonNull(qoq));
    }

    Adjustment caValue;

    @Override
    public String toString() {
        return "UPD:CA = " + caValue;
    }

}
