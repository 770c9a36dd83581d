package CVS.volatility;

import java.util.Objects;

/**
 * Range of point indices forming a segment.
 */
class Segment2 {
    /**
     * Segments from fillUpperGaps run downward, with start above end.
     */
    public int start;
    public int end;

    Segment2(SettlementSkewCorrector outer_) {
        super();

        Objects.requireNonNull(outer_);

        start = -1;
        end = -1;
    }
}
