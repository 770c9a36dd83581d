/*
 * Holds one price level's trade count and volume. The dirty flag marks a bucket changed by update
 * until its tracker clears it after notifying listeners.
 */
package CVS.quotes;

import java.util.Objects;

/**
 * Stores the trades and volume at a given price level.
 *
 */
public class VolumeBucket {
    private double price;
    private long trades;
    private long volume;

    private boolean dirty;

    VolumeBucket(VolumeTracker owner, double price) {
        Objects.requireNonNull(owner);
        this.price = price;
        }

    public double getPrice() { return price; }
    public long getTrades() { return trades; }
    public long getVolume() { return volume; }

    final void clearDirty() { dirty = false; }

    /**
     * Overwrites both counts, so callers that accumulate must pass the new totals.
     */
    final void update(long volume, long trades) {
        this.trades = trades;
        this.volume = volume;
        dirty = true;
        }
    }
