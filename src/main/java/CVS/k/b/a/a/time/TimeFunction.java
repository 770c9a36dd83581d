package CVS.k.b.a.a.time;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.QelServer;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * This function returns the current time, refreshed every second.
 */
public class TimeFunction extends AbstractFunction
{
    /**
     * The repeating per-second task. It is null until the first update and again after stop.
     */
    private TimeTickTask scheduledTask;

    /**
     * Constructor
     */
    public TimeFunction(String functionName, String[] arguments, QelServer server)
    {
        super(functionName, arguments, server);
    }


    /**
     * Stop this function
     */
    @Override
    public void markClosed()
    {
        if (super.isClosed())
            return;

        // Cancelled before super.stop. pushTime also checks isStopped, so a tick already queued
        // does nothing.
        if (this.scheduledTask != null)
        {
            scheduledTask.cancel();
            scheduledTask = null;
        }

        // Stop this function
        super.markClosed();
    }


    /**
     * Name of this function
     *
     * @return String <CODE>time</CODE>
     */
    @Override
    public String getName()
    {
        return "time";
    }


    /**
     * Calculate
     */
    @Override
    public void calculate(String... arguments)
    {
        // The work is queued on the shared QELTime context instead of running on the caller's
        // thread.
        TimeStartTask runUpdateTask = new TimeStartTask(this, arguments);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Calculate this function
     */
    final void startTimeUpdates(String[] arguments)
    {
        // Exit if this function is not running
        if (isClosed())
            return;

        // Set the date time formatter to the default value
        String desiredFormat = null;
        DateTimeFormatter formatter;

        // Only the first argument is used, as a DateTimeFormatter pattern. With none,
        // ISO_LOCAL_TIME is used.
        if (arguments != null && arguments.length > 0)
            desiredFormat = arguments[0];

        // Select the default formatter
        formatter = DateTimeFormatter.ISO_LOCAL_TIME;

        // An invalid pattern throws here, before any task is scheduled.
        if (desiredFormat != null)
            formatter = DateTimeFormatter.ofPattern(desiredFormat);

        long nowMs = System.currentTimeMillis();
        // The task is created only once. A later call with another pattern pushes once with it,
        // but the repeating task keeps its first formatter.
        if (scheduledTask == null)
        {
            // Time offset should be on 1000
            long offset = nowMs;
            // Delay to the next whole second. At 12,345,678 ms it is 322 ms. Exactly on a second
            // it is a full 1000 ms, never 0.
            offset /= 1000;
            offset++;
            offset *= 1000;
            offset -= nowMs;

            // Schedule the repeating task
            scheduledTask = new TimeTickTask(this, formatter);
            TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(scheduledTask, offset, 1000L);
        }

        // Pushes at once so the cell is filled before the first tick.
        pushTime(formatter, nowMs);
    }


    /**
     * Queues a time update for the given time on the QELTime context
     */
    final void scheduleTimeTask(DateTimeFormatter formatter, long serverTime)
    {
        // Initialize the time update task
        TimeUpdateTask runUpdateTask = new TimeUpdateTask(this, formatter, serverTime);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Push the time to the spreadsheet
     */
    final void pushTime(DateTimeFormatter formatter, long serverTime)
    {
        if (isClosed())
            return;

        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(serverTime);

        // Read the time fields
        int hour = cal.getField(Calendar.HOUR_OF_DAY);
        int minute = cal.getField(Calendar.MINUTE);
        int second = cal.getField(Calendar.SECOND);
        // The calendar is handed back through setServerCalendar once its fields are read.
        CalendarClock.setServerCalendar(cal);

        // Create Date and formatter
        LocalTime time = LocalTime.of(hour, minute, second);
        String formatted = formatter.format(time);
        reportError(formatted);
    }
}
