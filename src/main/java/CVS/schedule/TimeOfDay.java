package CVS.schedule;

import CVS.util.StringBuilderPool;

/**
 * An immutable object to hold information about a time of day
 * including optionally also the seconds for the minute.
 */
public class TimeOfDay {

    private int hour;
    private int minute;
    private int second;
    private boolean hasSeconds;

    /**
     * Creates a new immutable time of the day object.
     * Each field can have a value no less than zero and no more than
     * the maximum allowed.
     */
    public TimeOfDay(int hour, int minute, int second) {
        // Seconds are clamped to 0..59, and seconds are marked as given even when zero.
        this(hour, minute);
        this.second = Math.max(Math.min(second, 59), 0);
        hasSeconds = true;
    }

    /**
     * Creates a new immutable time of the day object without seconds support.
     * Each field can have a value no less than zero and no more than the maximum allowed.
     */
    public TimeOfDay(int hour, int minute) {
        // Values are clamped rather than rejected: 24 becomes 23, -5 becomes 0 and 75 becomes 59.
        int boundedHour = Math.max(Math.min(hour, 23), 0);
        int boundedMinute = Math.max(Math.min(minute, 59), 0);
        this.hour = boundedHour;
        this.minute = boundedMinute;
        this.second = 0;
        hasSeconds = false;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Returns the seconds for the minute or a zero if not defined.
     */
    public int getSecond() {
        return second;
    }

    /**
     * Returns true if the seconds field has been specified and is above zero.
     */
    public boolean hasSecondsSet() {
        // A time built with seconds of zero reports false here but still prints ":00".
        return (hasSeconds && second > 0);
    }

    /**
     * Returns -1 if this time of day precedes the given one, zero if it
     * is exactly the same and 1 if it follows the given one.
     */
    public int compareTo(TimeOfDay other) {
        // Whether seconds were given is ignored, so 9:30 and 9:30:00 compare equal.
        return compareToHms(other.getHour(), other.getMinute(), other.getSecond());
    }

    /**
     * Returns -1 if this time of day is earlier than the given
     * hour and minute, zero if it is exactly the same and 1 if it
     * is later than the given hour and minute.
     */
    public int compareToHourMinute(int hour, int minute) {
        return compareToHms(hour, minute, 0);
    }

    /**
     * Returns -1 if this time of day is earlier than the given
     * time fields, zero if it is exactly the same and 1 if it
     * is later than the given time fields.
     */
    public int compareToHms(int hour, int minute, int second) {
        // The result is always -1, 0 or 1, never a difference.
        if (this.hour == hour) {
            if (this.minute == minute) {
                if (this.second == second) {
                    return 0;
                } else {
                    if (this.second < second) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            } else {
                if (this.minute < minute) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
        if (this.hour < hour) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        // The hour is not padded, so the output is "9:05" or "9:05:07".
        StringBuilder buffer = StringBuilderPool.borrow();
        buffer.append(hour);
        buffer.append(":");
        if (minute < 10) {
            buffer.append(0);
        }
        buffer.append(minute);
        if (hasSeconds) {
            buffer.append(":");
            if (second < 10) {
                buffer.append(0);
            }
            buffer.append(second);
        }
        String ret = buffer.toString();
        // The builder goes back to the pool only after its text is copied out.
        StringBuilderPool.recycle(buffer);
        return ret;
    }
}
