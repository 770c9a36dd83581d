/*
 * Holds the mutable start, end and type of a session range for a non-null SeriesUpdater2; extend
 * only ever moves each bound later, never earlier.
 */
package CVS.chart;

import java.util.Objects;

class TimeRange {
    long start;
    long end;
    byte type;

    TimeRange(SeriesUpdater2 owner, long startParam, long endParam, byte rangeType) {
        Objects.requireNonNull(owner);
        this.start = startParam;
        this.end = endParam;
        this.type = rangeType;
    }

    final void extend(long newStart, long newEnd) {
        if (newStart > start)
            start = newStart;
        if (newEnd > end)
            end = newEnd;
    }
}
