/*
 * Base for queued quote updates that stamps each one with the wall-clock time in milliseconds at
 * construction.
 */
package CVS.chart.provider;

import java.util.Objects;

class TimestampedUpdate implements QuoteUpdate {

    long timestamp;

    TimestampedUpdate(ContractQuotePump contractQuotePump) {
        Objects.requireNonNull(contractQuotePump);
        timestamp = System.currentTimeMillis();
    }
}
