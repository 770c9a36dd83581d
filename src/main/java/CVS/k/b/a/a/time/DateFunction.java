package CVS.k.b.a.a.time;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.QelServer;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * This function returns the current date, refreshed every second.
 */
public class DateFunction extends AbstractFunction
{
    /**
     * The repeating per-second task. It is null until the first update and again after stop.
     */
    private DateTickTask scheduledTask;

    /**
     * Constructor
     */
    public DateFunction(String functionName, String[] arguments, QelServer server)
    {
        super(functionName, arguments, server);
    }


    /**
     * Stop this function and clean up resources
     */
    @Override
    public void markClosed()
    {
        // Exit if this function is not running
        if (super.isClosed())
            return;

        // Cancelled before super.stop. pushDate also checks isStopped, so a tick already queued
        // does nothing.
        if (scheduledTask != null)
        {
            scheduledTask.cancel();
            scheduledTask = null;
        }

        // Stop the abstract function
        super.markClosed();
    }


    /**
     * Gets the <CODE>FunctionName</CODE>
     *
     * @return String <CODE>FunctionName</CODE>
     */
    @Override
    public String getName()
    {
        return "date";
    }


    /**
     * Calculate
     */
    @Override
    public void calculate(String... arguments)
    {
        // The work is queued on the shared QELTime context instead of running on the caller's
        // thread.
        DateStartTask runUpdateTask = new DateStartTask(this, arguments);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Calculate this function
     */
    final void startDateUpdates(String[] arguments)
    {
        // Exit if this function is not running
        if (isClosed())
            return;

        // Set the date time formatter to the default value
        String desiredFormat = null;
        DateTimeFormatter formatter;

        // Only the first argument is used, as a DateTimeFormatter pattern. With none,
        // ISO_LOCAL_DATE is used.
        if (arguments != null && arguments.length > 0)
            desiredFormat = arguments[0];

        // Select the default formatter
        formatter = DateTimeFormatter.ISO_LOCAL_DATE;

        // An invalid pattern throws here, before any task is scheduled.
        if (desiredFormat != null)
            formatter = DateTimeFormatter.ofPattern(desiredFormat);

        long nowMs = System.currentTimeMillis();
        // The task is created only once. A later call with another pattern pushes once with it,
        // but the repeating task keeps its first formatter.
        if (this.scheduledTask == null)
        {
            // Calculate when the next crossing of the second threshold is
            long offset = nowMs;
            // Delay to the next whole second. At 12,345,678 ms it is 12,346,000 - 12,345,678 = 322
            // ms. Exactly on a second it is a full 1000 ms, never 0.
            offset /= 1000;
            offset++;
            offset *= 1000;
            offset -= nowMs;

            // Schedule the repeating task
            scheduledTask = new DateTickTask(this, formatter);
            TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(scheduledTask, offset, 1000L);
        }

        // Pushes at once so the cell is filled before the first tick.
        pushDate(formatter, nowMs);
    }


    /**
     * Queues a date update for the given time on the QELTime context
     */
    final void scheduleDateTask(DateTimeFormatter formatter, long serverTime)
    {
        // Initialize the date update task
        DateUpdateTask runUpdateTask = new DateUpdateTask(this, formatter, serverTime);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Push the date update to the spreadsheet
     */
    final void pushDate(DateTimeFormatter formatter, long serverTime)
    {
        if (isClosed())
            return;

        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(serverTime);

        // Read the date fields
        int year = cal.getField(Calendar.YEAR);
        // Calendar months start at 0, LocalDate months at 1.
        int mon = cal.getField(Calendar.MONTH) + 1;
        int date = cal.getField(Calendar.DATE);
        // The calendar is handed back through setServerCalendar once its fields are read.
        CalendarClock.setServerCalendar(cal);

        // Create Date and formatter
        LocalDate dateTime = LocalDate.of(year, mon, date);
        String formatted = formatter.format(dateTime);

        // Report data
        reportError(formatted);
    }
}
