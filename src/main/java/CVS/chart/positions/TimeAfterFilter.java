package CVS.chart.positions;

import CVS.chart.PriceBar;

import java.util.Objects;

/**
 * Predicate that selects price bars occurring after a given timestamp.
 */
class TimeAfterFilter implements PositionFilter {

    /** Timestamp that a bar must exceed to be accepted. */
    private long timestamp;

    /**
     * Creates a filter bound to the provided timestamp.
     *
     * @param timestamp timestamp used as the cutoff.
     */
    public TimeAfterFilter(PositionsDisplayer owner, long timestamp) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
        this.timestamp = timestamp;
    }

    /** {@inheritDoc} */
    @Override
    public boolean matches(PriceBar bar) {
        // A null bar never matches. A bar exactly at the cutoff time does not match either.
        if (bar == null) return false;
        return bar.openInterest > timestamp;
    }
}
