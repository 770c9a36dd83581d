/*
 * Classifies a time of day against a start and end hour:minute taken from two epoch times on the
 * server calendar, returning 0 inside the window and 1 outside. Until both setStart and setEnd
 * have run, every time counts as inside. Windows whose end hour is before the start hour wrap past
 * midnight.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

class IntervalClassifier extends LifecycleObject {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute = 0;
    private boolean hasStart = false;
    private boolean hasEnd = false;

    public IntervalClassifier(IntradayChart owner) {
        super();
        Objects.requireNonNull(owner);
    }

    public void setStart(long epoch) {
        CalendarClock calendar1 = CalendarClock.getServerCalendar();
        calendar1.setTimeInMillis(epoch);
        startHour = calendar1.getField(Calendar.HOUR_OF_DAY);
        startMinute = calendar1.getField(Calendar.MINUTE);
        CalendarClock.setServerCalendar(calendar1);
        hasStart = true;
    }

    public void setEnd(long epoch) {
        CalendarClock calendar1 = CalendarClock.getServerCalendar();
        calendar1.setTimeInMillis(epoch);
        endHour = calendar1.getField(Calendar.HOUR_OF_DAY);
        endMinute = calendar1.getField(Calendar.MINUTE);
        CalendarClock.setServerCalendar(calendar1);
        hasEnd = true;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
    }

    public byte classify(long time) {
        if (!hasStart || !hasEnd)
            return 0;

        CalendarClock calendar1 = CalendarClock.getServerCalendar();
        calendar1.setTimeInMillis(time);
        int houtOfDay = calendar1.getField(Calendar.HOUR_OF_DAY);
        int minute = calendar1.getField(Calendar.MINUTE);
        CalendarClock.setServerCalendar(calendar1);

        // Same-day window, both ends inclusive to the minute. With 09:30 to 16:00, 09:29 gives 1,
        // 09:30 and 16:00 give 0, and 16:01 gives 1.
        if (startHour < endHour) {
            if (startHour < houtOfDay && houtOfDay < endHour) {
                return 0;
            } else if (startHour == houtOfDay) {
                if (startMinute <= minute) {
                    return 0;
                }
            } else if (houtOfDay == endHour) {
                if (minute <= endMinute) {
                    return 0;
                }
            }

            return 1;
        }
        else if (startHour > endHour) {
            // Overnight window: hours from endHour to startHour give 1 apart from the boundary
            // minutes, and every other hour gives 0. With 18:00 to 06:00, 12:00 gives 1, 20:00
            // gives 0, 18:30 gives 0 and 06:30 gives 1.
            if (startHour >= houtOfDay && houtOfDay >= endHour) {
                if (startHour == houtOfDay) {
                    if (startMinute <= minute) {
                        return 0;
                    }
                } else if (houtOfDay == endHour) {
                    if (minute <= endMinute) {
                        return 0;
                    }
                }

                return 1;
            }

            return 0;
        }
        else { // startHour = endHour
            // Start and end in the same hour: only that hour can be inside, and a start minute
            // after the end minute wraps within the hour. So 10:50 to 10:10 gives 0 for 10:55 and
            // 10:05 but 1 for 10:30 and for any other hour.
            if (startHour == houtOfDay) {
                if ((startMinute <= minute) && (minute <= endMinute)) {
                    return 0;
                } else if (startMinute > endMinute && ((startMinute <= minute) || (minute <= endMinute))) {
                    return 0;
                } else  {
                    return 1;
                }
            }

            return 1;
        }
    }
}
