/*
 * Collects session boundary times, each floored to the minute, in a sorted MinuteSet and answers
 * floor, step and rounding lookups against them. loadRange feeds in the previous session open and,
 * when resume alignment is on, the suspend time of every break in the preceding session hours. The
 * build descriptor decides how the open time is snapped before storage.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.schedule.CalendarTime;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

class DataCache extends LifecycleObject {
    private MinuteSet minuteSet = new MinuteSet();
    private IntradayBuildDescriptor settings;

    /**
     * owner must be non-null but is not kept. A null source is replaced by a default
     * IntradayBuildDescriptor, so settings is non-null until release.
     */
    public DataCache(IntradayChart owner, IntradayBuildDescriptor source) {
        super();
        Objects.requireNonNull(owner);
        this.settings = source != null ? source : new IntradayBuildDescriptor();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        minuteSet.release();
        // Once settings is null, addAdjusted and addIfEnabled must not be called.
        settings = null;
        super.release();
    }

    public void addEntry(long time) {
        // Zero and negative times are ignored.
        if (time <= 0)
            return;
        minuteSet.add(time);
    }

    public void addEntryAlt(long time) { if (time <= 0) return; minuteSet.add(time); }

    public void addAdjusted(long time) {
        if (time <= 0)
            return;
        long value = time;
        // With neither alignment flag set, the time moves back to the latest moment whose minute
        // equals settings.getHours(), with seconds cleared. For a value of 30, 10:15 becomes 09:30
        // and 10:45 becomes 10:30; an exact match is left as is, and MinuteSet drops its seconds.
        if (!settings.isAlignResume() && !settings.isAlignOpen()) {
            CalendarClock calendar1 = CalendarClock.getServerCalendar();
            calendar1.setTimeInMillis(time);
            int minute1 = calendar1.getField(Calendar.MINUTE);
            if (minute1 != settings.getHours()) {
                if (minute1 < settings.getHours()) {
                    calendar1.setField(Calendar.HOUR_OF_DAY, calendar1.getField(Calendar.HOUR_OF_DAY) - 1);
                    calendar1.setField(Calendar.MINUTE, settings.getHours());
                    calendar1.setField(Calendar.SECOND, 0);
                    calendar1.setField(Calendar.MILLISECOND, 0);
                } else {
                    calendar1.setField(Calendar.MINUTE, settings.getHours());
                    calendar1.setField(Calendar.SECOND, 0);
                    calendar1.setField(Calendar.MILLISECOND, 0);
                }
            }

            value = calendar1.getTimeInMillis();
            CalendarClock.setServerCalendar(calendar1);
        }

        minuteSet.add(value);
    }

    public void addIfEnabled(long time) {
        if (time <= 0)
            return;
        // Stored only when resume alignment is on.
        if (settings.isAlignResume())
            minuteSet.add(time);
    }

    public void loadRange(Contract contract, SessionSchedule calendar) {
        if (calendar == null)
            return;
        // Both lookups are taken relative to the contract's elapsed time, the open through
        // addAdjusted and each break suspend through addIfEnabled.
        long session = calendar.previousSessionTime(contract.getElapsed(), SessionEvent.OPEN);
        addAdjusted(session);
        CalendarTime timeReference2 = new CalendarTime(contract.getElapsed());
        SessionHours openSessionHours = calendar.scheduleBefore(timeReference2);
        for (int i = 0; i < openSessionHours.breakCount(); i++) {
            long sessionClose = calendar.previousSessionTime(timeReference2, openSessionHours, openSessionHours.getBreak(i).getSuspend());
            addIfEnabled(sessionClose);
        }
    }

    public long floorEntry(long timeLine) {
        return minuteSet.floor(timeLine);
    }

    /**
     * Delegates to MinuteSet.stepBy, which steps in blocks of m minutes from the floor entry.
     */
    public long stepEntry(long timeLine, int m) {
        return minuteSet.stepBy(timeLine, m);
    }

    public long roundEntry(long timeLine) {
        return minuteSet.toMinute(timeLine);
    }
}
