/*
 * A lazily created singleton that turns API time strings into Dates and Dates into display
 * strings. Both public methods are synchronized on the instance. Each one caches its last
 * input/output pair, so repeating the same value skips the parse or format step. The formats are
 * built on first use, and the display formats put the year into the pattern as literal digits.
 * That year is read from the server calendar once and then kept.
 */
package CVS.news.print;

import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class TimestampFormatter {

    // singleton
    private static volatile TimestampFormatter instance = null;

    /**
     * Double-checked locking: the field is volatile, and the second null check inside the lock
     * stops two threads from each creating an instance.
     */
    public static TimestampFormatter getInstance() {

        if (instance == null) {

            synchronized (TimestampFormatter.class) {

                if (instance == null) {
                    instance = new TimestampFormatter();
                }
            }
        }

        return instance;
    }

    /**
     * Filled lazily: epochDate on the first format call, and the last-value pairs by each
     * successful parse or format.
     */
    private Date epochDate,
                         lastApiDate,
                         lastGuiDate;

    private SimpleDateFormat apiFormat,
                                    currentYearFormat,
                                    previousYearFormat;

    private String lastApiText,
                        lastGuiText;

    private TimestampFormatter() {

        this.epochDate = null;

        this.lastApiDate = null;
        this.lastGuiDate = null;

        this.apiFormat = null;
        this.currentYearFormat = null;
        this.previousYearFormat = null;

        this.lastApiText = null;
        this.lastGuiText = null;
    }

    /**
     * Returns null for null input or for a parse failure; a failure throws before the cache fields
     * are set, so the previous cache entry stays. The pattern has no year, so SimpleDateFormat
     * fills in 1970. Example: "02:30:00 PM 03/15" gives 15 March 1970, 14:30, in the default time
     * zone.
     */
    public synchronized Date parseApiTimestamp(String apiFormattedDate) {

        Date parsedDate = null;

        try {
            if (apiFormattedDate == null)
                return parsedDate;

            // A cache hit needs the exact same text as the last successful parse, and returns the
            // same Date object as before.
            if (lastApiText != null && lastApiDate != null && lastApiText.equals(apiFormattedDate)) {
                parsedDate = lastApiDate;
            }

            if (parsedDate == null) {

                if (apiFormat == null) {

                    String apiDateFormatString = "hh:mm:ss a MM/dd";

                    // Locale.US makes the AM/PM marker parse in English whatever the default
                    // locale is.
                    apiFormat = new SimpleDateFormat(apiDateFormatString, Locale.US);
                }

                synchronized (apiFormat) {
                    parsedDate = apiFormat.parse(apiFormattedDate);
                }

                lastApiText = apiFormattedDate;

                lastApiDate = parsedDate;
            }

        }
        catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "parse API timestamp: " + apiFormattedDate);
        }

        return parsedDate;
    }

    public synchronized String formatGuiTimestamp(Date date) {

        String guiFormattedDate = null;

        try {

            if (date == null)
                return guiFormattedDate;

            if (lastGuiDate != null && lastGuiText != null && lastGuiDate.equals(date)) {
                guiFormattedDate = lastGuiText;
            }

            if (guiFormattedDate == null) {

                // The epoch marker is built once from the server calendar, which is taken, set and
                // then handed back through setServerCalendar.
                if (epochDate == null) {

                    CalendarClock calendar = CalendarClock.getServerCalendar();

                    calendar.setDateTime(1970, 0, 1, 0, 0, 0);

                    epochDate = calendar.getTime();

                    CalendarClock.setServerCalendar(calendar);
                }

                SimpleDateFormat dateFormat = null;

                // Dates earlier than the epoch marker get a pattern that holds the previous year.
                // The year in the output is always the literal in the pattern, never the date's
                // own year.
                if (date.before(epochDate)) {
                    // dates before the epoch get the previous year in the pattern

                    if (previousYearFormat == null) {

                        CalendarClock calendar = CalendarClock.getServerCalendar();

                        // If the calendar's year is N, the pattern becomes "dd-MMM-(N-1) hh:mm:ss
                        // a", with the digits of N-1 written out. It is built only once, so a
                        // later change of year does not update it.
                        int previousYear = calendar.getField(Calendar.YEAR) - 1;

                        CalendarClock.setServerCalendar(calendar);

                        String previousYearDatePattern = "dd-MMM-" + previousYear + " hh:mm:ss a";

                        previousYearFormat = new SimpleDateFormat(previousYearDatePattern);
                    }

                    dateFormat = previousYearFormat;
                }
                else {
                    // other dates get the current year in the pattern

                    if (currentYearFormat == null) {

                        CalendarClock calendar = CalendarClock.getServerCalendar();

                        int currentYear = calendar.getField(Calendar.YEAR);

                        CalendarClock.setServerCalendar(calendar);

                        String currentYearDatePattern = "dd-MMM-" + currentYear + " hh:mm:ss a";

                        // Unlike the API format, this one uses the default locale, so month names
                        // and the AM/PM marker follow it.
                        currentYearFormat = new SimpleDateFormat(currentYearDatePattern);
                    }

                    dateFormat = currentYearFormat;
                }

                synchronized (dateFormat) {
                    guiFormattedDate = dateFormat.format(date);
                }

                // Only the last date is stored here; a cache hit above needs both lastGuiDate and
                // lastGuiText to be set.
                lastGuiDate = date;

                lastApiText = guiFormattedDate;
            }

        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "format GUI timestamp: " + date);
        }

        return guiFormattedDate;
    }
}
