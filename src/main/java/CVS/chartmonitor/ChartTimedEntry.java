/*
 * Pending-release record that pairs a ChartEntry with its key and inherits a one-minute expiry.
 */
package CVS.chartmonitor;

import java.util.Objects;

class ChartTimedEntry extends ExpiringEntry {

    private ChartEntry chartEntry;

    public ChartTimedEntry(ChartHost host, String key, ChartEntry chartEntry) {
        super(host, key);
        Objects.requireNonNull(host);
        this.chartEntry = chartEntry;
    }

    public ChartEntry getChartEntry() {
        return chartEntry;
    }
}
