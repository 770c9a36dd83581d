package CVS.contract;

import java.util.Objects;

/**
 * Represents a segment of an exchange
 */
public class ExchangeSegment {

    /** Segment name. */
    private String segmentName;

    /** Parent exchange for this segment. */
    private Exchange3 exchange;

    /**
     * Creates a new segment associated with the supplied exchange and name.
     *
     * @param ed directory used to manage exchanges
     * @param e exchange that owns this segment
     * @param segment segment name reported by the exchange
     */
    ExchangeSegment(ExchangeDirectory ed, Exchange3 e, String segment) {
        // The directory is only checked for null; it is not stored.
        Objects.requireNonNull(ed);
        this.exchange = e;
        this.segmentName = segment;
    }

    /**
     * Clears the reference to the parent exchange.
     */
    final void clearExchange() {
        // After this, toString can no longer be called, because it needs the exchange.
        this.exchange = null;
    }

    /**
     * Returns the segment name.
     *
     * @return name of this segment
     */
    public String getSegmentName() {
        return this.segmentName;
    }

    /**
     * Returns a label describing this segment.
     *
     * @return formatted segment label
     */
    @Override
    public String toString() {
        // The label is the exchange code and segment name joined by a colon. The exchange must
        // still be set.
        return this.exchange.getCode() + ":" + this.segmentName;
    }
}
