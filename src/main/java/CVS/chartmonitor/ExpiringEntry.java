/*
 * Keyed record that counts as expired once more than 60000 ms have passed since construction; the
 * host is checked for null but not kept.
 */
package CVS.chartmonitor;

import java.util.Objects;

class ExpiringEntry {

    private String key;
    private long expiryTime;

    public ExpiringEntry(ChartHost host, String key) {

        Objects.requireNonNull(host);

        this.key = key;
        this.expiryTime = System.currentTimeMillis() + 60000L;
    }

    public String getKey() {
        return key;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiryTime;
    }
}
