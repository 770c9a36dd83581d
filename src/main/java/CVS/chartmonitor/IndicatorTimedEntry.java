/*
 * Pending-release record that holds an IndicatorEntry with its key and a second name string. It
 * expires one minute after construction.
 */
package CVS.chartmonitor;

import java.util.Objects;

class IndicatorTimedEntry extends ExpiringEntry {

    private String name;
    private IndicatorEntry indicator;

    public IndicatorTimedEntry(ChartHost host, String key, String name, IndicatorEntry indicator) {
        super(host, key);
        Objects.requireNonNull(host);
        this.name = name;
        this.indicator = indicator;
    }

    public String getName() {
        return name;
    }

    public IndicatorEntry getIndicator() {
        return indicator;
    }
}
