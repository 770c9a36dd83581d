/*
 * Builds the date and time strings for a chart label from a timestamp. Both are cached and rebuilt
 * lazily on the first read after the timestamp moves to a new second. An optional ZoneConverter
 * shifts times before formatting and supplies the zone suffix. The Japanese language uses the
 * locale's full DateFormat; other languages assemble the text by hand from a calendar borrowed
 * from CalendarClock. When the settings turn "Show Calendar Day" off, the date is first moved to
 * the day that CalendarDayResolver picks.
 */
package CVS.chart;

import CVS.Language;
import CVS.ProductConfig;
import CVS.q.c.timezone.ZoneConverter;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

class TimeLabelFormatter extends TextHolder {
    /**
     * Holds N/A until a timestamp in a new second arrives; null marks text that must be rebuilt on
     * the next read.
     */
    private String timeText = "N/A";
    private String dateText = "N/A";
    private long lastSecond = 0;
    private long timestamp;
    private int calendarDay;
    private ChartSettings2 settings;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    private ZoneConverter labelProvider;

    public TimeLabelFormatter(String s) {
        super(s);
    }

    public String getTimeText() {
        ensureTimeText();
        return timeText;
    }

    public String getDateText() {
        ensureDateText();
        return dateText;
    }

    public String updateDateText(ChartSettings2 settings) {
        // Keeps the settings for this and later date builds; they decide whether the calendar-day
        // adjustment runs.
        this.settings = settings;
        ensureDateText();
        return dateText;
    }

    public void setTimestamp(long timestamp, int calendarDay) {
        // Times within one second share the cached text: 12345 and 12999 both give second 12, so
        // the second call changes nothing, not even the stored timestamp or day. After reset,
        // lastSecond is 0, so a timestamp below 1000 leaves N/A in place.
        long second = timestamp / 1000L;

        if (second != lastSecond) {
            lastSecond = second;
            this.timestamp = timestamp;
            this.calendarDay = calendarDay;

            timeText = null;
            dateText = null;
        }
    }

    private void ensureTimeText() {
        if (timeText == null) {
            timeText = formatTime(timestamp);
        }
    }

    private void ensureDateText() {
        if (dateText == null) {
            dateText = formatDate(timestamp, calendarDay);
        }
    }

    private DateFormat getTimeFormat() {
        if (timeFormat == null) {
            // Created once on first use with the locale current at that moment; a later language
            // change does not rebuild it.
            timeFormat = DateFormat.getTimeInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());
        }

        return timeFormat;
    }

    private DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());
        }
        return dateFormat;
    }

    private String formatTime(long time) {
        time = applyTimeZone(time);
        CalendarClock calendar = null;
        String timeText = "";

        if (ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
            // Keeps the first nine characters of the full time format.
            timeText = getTimeFormat().format(new Date(time)).substring(0, 9);
        } else {
            calendar = CalendarClock.getServerCalendar();
            StringBuilder buffer = StringBuilderPool.borrow();

            try {
                calendar.setTimeInMillis(time);
                // Calendar.HOUR is the 12-hour field, so 0 is shown as 12. For example, 15:07:05
                // comes out as "3:07:05 PM ", with a trailing space before the zone text.
                int hours = calendar.getField(Calendar.HOUR);

                if (hours == 0) {
                    hours = 12;
                }
                buffer.append(hours);
                buffer.append(':');
                int minutes = calendar.getField(Calendar.MINUTE);

                if (minutes < 10) {
                    buffer.append(0);
                }
                buffer.append(minutes);
                buffer.append(':');
                int seconds = calendar.getField(Calendar.SECOND);

                if (seconds < 10) {
                    buffer.append(0);
                }
                buffer.append(seconds);
                buffer.append(' ');

                if (calendar.getField(Calendar.AM_PM) == Calendar.AM) {
                    buffer.append("AM ");
                } else {
                    buffer.append("PM ");
                }
            } catch (Throwable throwable) {
            }

            // Any failure above is swallowed, and the text is whatever had been appended before
            // it.
            timeText = buffer.toString();

            // The buffer and the calendar both go back to their pools after use.
            StringBuilderPool.recycle(buffer);

            CalendarClock.setServerCalendar(calendar);
        }

        return timeText;
    }

    private String formatDate(long time, int calendarDay) {

        String dateText = "";
        CalendarClock calendar = null;

        calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(time);

        try {
            boolean settingShowCalendarDay = true;
            if (settings != null) {
                settingShowCalendarDay = settings.getDrawing().getBoolean("Show Calendar Day");
            }

            if (!settingShowCalendarDay) {
                // Example: a time on the 30th of a 30-day month with calendar day 1 resolves to 1.
                // Because 30 is greater than 1, the calendar moves to the next month and then to
                // day 1.
                int day = CalendarDayResolver.getInstance().resolveDay(time, calendarDay);
                if (day > 0) {
                    try {
                        int calendarCurrentDay = calendar.getField(Calendar.DAY_OF_MONTH);
                        if (calendarCurrentDay != day) {
                            if (calendarCurrentDay > day) {
                                calendar.addToField(Calendar.MONTH, 1);
                            }
                            calendar.setField(Calendar.DAY_OF_MONTH, day);
                            time = calendar.getTimeInMillis();
                        }

                    } catch (Throwable e) {
                        ErrorReporter.report(e, this.getClass(), "Create Date Repr");
                    }
                };
            }

            // The zone shift is applied after the day adjustment, and the calendar is reset only
            // when the shift actually changed the time.
            final long convertedTime = applyTimeZone(time);
            if (time != convertedTime) {
                time = convertedTime;
                calendar.setTimeInMillis(time);
            }
        } catch (Throwable e) {
        }

        if (ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
            dateText = getDateFormat().format(new Date(time));
        } else {
            StringBuilder buffer = StringBuilderPool.borrow();

            try {
                // Calendar months are zero-based, hence the +1. Month 3 and day 7 give "03/07/"
                // followed by the year.
                int month = calendar.getField(Calendar.MONTH) + 1;
                if (month < 10) {
                    buffer.append(0);
                }

                buffer.append(month);
                buffer.append('/');
                int date = calendar.getField(Calendar.DAY_OF_MONTH);
                if (date < 10) {
                    buffer.append(0);
                }

                buffer.append(date);
                buffer.append('/');
                buffer.append(calendar.getField(Calendar.YEAR));
            } catch (Throwable throwable) {
            }

            dateText = buffer.toString();
            StringBuilderPool.recycle(buffer);
        }

        // The calendar taken at the start is returned whichever language branch ran.
        CalendarClock.setServerCalendar(calendar);

        return dateText;
    }

    public void reset() {
        // Restores the placeholders and zeroes lastSecond, so the next timestamp in any other
        // second forces a rebuild.
        dateText = "N/A";
        timeText = "N/A";
        lastSecond = 0;
        timestamp = 0;
        calendarDay = 0;
    }

    private long applyTimeZone(long time) {
        if (labelProvider != null) {
            time = labelProvider.convertTime(time);
        }
        return time;
    }

    public void setLabelProvider(ZoneConverter labelProvider) {
        this.labelProvider = labelProvider;
        this.reset();
    }

    public String getZoneText() {
        // This is empty when there is no converter, so the label then ends right after the time
        // text.
        String label6 = "";
        if (labelProvider != null) {
            label6 = labelProvider.getDescription();
        }
        return label6;
    }

}
