package CVS.k.b.a.a.time;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.QelServer;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * This function returns the current date and time, refreshed every second.
 */
public class DateTimeFunction extends AbstractFunction
{
    /**
     * The repeating per-second task. It is null until the first update and again after stop.
     */
    private DateTimeTickTask scheduledTask;

    /**
     * Constructor
     */
    public DateTimeFunction(String functionName, String[] arguments, QelServer server)
    {
        super(functionName, arguments, server);
    }


    /**
     * Stop the function
     */
    @Override
    public void markClosed()
    {
        // Exit if this function is not running
        if (super.isClosed())
            return;

        // Cancelled before super.stop. pushDateTime also checks isStopped, so a tick already
        // queued does nothing.
        if (scheduledTask != null)
        {
            scheduledTask.cancel();
            scheduledTask = null;
        }

        // Stop the abstract function
        super.markClosed();
    }


    /**
     * Get the name of this function
     *
     * @return String <CODE>datetime</CODE>
     */
    @Override
    public String getName()
    {
        return "datetime";
    }


    /**
     * Calculate
     */
    @Override
    public void calculate(String... arguments)
    {
        // The work is queued on the shared QELTime context instead of running on the caller's
        // thread.
        DateTimeStartTask runUpdateTask = new DateTimeStartTask(this, arguments);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Calculate this function
     */
    final void startDateTimeUpdates(String[] arguments)
    {
        // Exit if this function is not running
        if (isClosed())
            return;

        // Set the date time formatter to the default value
        String desiredFormat = null;
        DateTimeFormatter formatter = null;

        // Only the first argument is used, as a DateTimeFormatter pattern. With none,
        // ISO_LOCAL_DATE_TIME is used.
        if (arguments != null && arguments.length > 0)
            desiredFormat = arguments[0];

        // Select the default formatter
        formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
        // An invalid pattern throws here, before any task is scheduled.
        if (desiredFormat != null)
            formatter = DateTimeFormatter.ofPattern(desiredFormat);

        long nowMillis = System.currentTimeMillis();

        // The task is created only once. A later call with another pattern pushes once with it,
        // but the repeating task keeps its first formatter.
        if (scheduledTask == null)
        {
            // Calculate when the next crossing of the second threshold is
            long offset = nowMillis;
            // Delay to the next whole second. At 7,000,250 ms it is 7,001,000 - 7,000,250 = 750
            // ms. Exactly on a second it is a full 1000 ms, never 0.
            offset /= 1000;
            offset += 1;
            offset *= 1000;
            offset -= nowMillis;

            // Schedule the repeating task
            scheduledTask = new DateTimeTickTask(this, formatter);
            TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(scheduledTask, offset, 1000L);
        }

        // Pushes at once so the cell is filled before the first tick.
        pushDateTime(formatter, nowMillis);
    }


    /**
     * Queues a date and time update for the given time on the QELTime context
     */
    final void scheduleDateTimeTask(DateTimeFormatter formatter, long serverTime)
    {
        // Initialize the date update task
        DateTimeUpdateTask runUpdateTask = new DateTimeUpdateTask(this, formatter, serverTime);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Push the time to the spreadsheet
     */
    final void pushDateTime(DateTimeFormatter formatter, long serverTime)
    {
        // Exit if this function is not running
        if (isClosed())
            return;

        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(serverTime);

        // Read the date and time fields
        int year = cal.getField(Calendar.YEAR);
        // Calendar months start at 0, LocalDateTime months at 1.
        int mon = cal.getField(Calendar.MONTH) + 1;
        int date = cal.getField(Calendar.DATE);
        int hour = cal.getField(Calendar.HOUR_OF_DAY);
        int minute = cal.getField(Calendar.MINUTE);
        int second = cal.getField(Calendar.SECOND);
        // The calendar is handed back through setServerCalendar once its fields are read.
        CalendarClock.setServerCalendar(cal);

        // Create Date and formatter
        LocalDateTime dateTime = LocalDateTime.of(year, mon, date, hour, minute, second);
        String formatted = formatter.format(dateTime);

        // Report data
        reportError(formatted);
    }

}
