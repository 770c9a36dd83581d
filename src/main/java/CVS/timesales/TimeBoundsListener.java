/*
 * Copies a changed time range from the trade model into the owner panel's editors; a zero start or
 * end counts as unset and leaves its editor alone.
 */
package CVS.timesales;

import java.util.Objects;

class TimeBoundsListener implements RangeListener {

    final TimeSalesPanel owner;

    TimeBoundsListener(TimeSalesPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onRangeChanged(long start, long end) {
        if (start != 0L) {
            owner.fromField.setTimeMillis(start);
            owner.dateField.setMillis(start);
        }
        if (end != 0L) {
            owner.toField.setTimeMillis(end);
        }
    }

}
