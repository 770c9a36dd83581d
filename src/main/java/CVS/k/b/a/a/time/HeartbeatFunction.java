package CVS.k.b.a.a.time;

import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.QelServer;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;

/**
 * This function returns the current time in seconds, refreshed every second.
 */
public class HeartbeatFunction extends AbstractFunction
{
    /**
     * The repeating per-second task. It is null until the first update and again after stop.
     */
    private HeartbeatTickTask scheduledTask;

    /**
     * Constructor
     */
    public HeartbeatFunction(String functionName, String[] arguments, QelServer server)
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

        // Cancelled before super.stop. pushHeartbeat also checks isStopped, so a tick already
        // queued does nothing.
        if (this.scheduledTask != null)
        {
            this.scheduledTask.cancel();
            this.scheduledTask = null;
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
        return "heartbeat";
    }


    /**
     * Calculate
     */
    @Override
    public void calculate(String... arguments)
    {
        // The work is queued on the shared QELTime context instead of running on the caller's
        // thread.
        HeartbeatStartTask runUpdateTask = new HeartbeatStartTask(this, arguments);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Calculate this function
     */
    final void startHeartbeatUpdates(String[] arguments)
    {
        // Exit if this function is not running
        if (isClosed())
            return;

        // Select the time zone, GMT unless LOCAL is requested
        String desiredTimeZone = null;
        TimeZoneMode timeZoneMode = TimeZoneMode.GMT;

        // Only the first argument counts. "LOCAL" in any letter case picks local time; anything
        // else, or no argument, keeps GMT.
        if (arguments != null && arguments.length > 0)
        {
            desiredTimeZone = arguments[0];
            if (desiredTimeZone != null && desiredTimeZone.equalsIgnoreCase("LOCAL"))
                timeZoneMode = TimeZoneMode.LOCAL;
        }

        long nowMillis = System.currentTimeMillis();
        // The task is created only once. A later call with another zone pushes once with it, but
        // the repeating task keeps its first zone.
        if (scheduledTask == null)
        {
            // Calculate when the next cross of a second threshold is
            long offset = nowMillis;
            // Delay to the next whole second. At 12,345,678 ms it is 322 ms. Exactly on a second
            // it is a full 1000 ms, never 0.
            offset /= 1000;
            offset++;
            offset *= 1000;
            offset -= nowMillis;

            // Schedule the repeating task
            scheduledTask = new HeartbeatTickTask(this, timeZoneMode);
            TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(scheduledTask, offset, 1000L);
        }

        // Update time
        pushHeartbeat(timeZoneMode, nowMillis);
    }


    /**
     * Queues a heartbeat update for the given time on the QELTime context
     */
    final void scheduleHeartbeatTask(TimeZoneMode timeZone, long serverTime)
    {
        // Initialize the heartbeat update task
        HeartbeatUpdateTask runUpdateTask = new HeartbeatUpdateTask(this, timeZone, serverTime);

        // Queue the update on the QELTime context
        ContextRegistry.getOrCreateInstance().getContext("QELTime").enqueue(runUpdateTask);
    }


    /**
     * Push the heartbeat update to the spreadsheet
     */
    final void pushHeartbeat(TimeZoneMode timeZone, long serverTime)
    {
        if (isClosed())
            return;

        // The server offset is added to the millisecond value before dividing, so it is taken in
        // the same units as serverTime.
        long newServerTimeInSeconds = serverTime;
        if (timeZone == TimeZoneMode.LOCAL)
            newServerTimeInSeconds += CalendarClock.getServerOffset();

        // Whole seconds, truncated. For example, 12,345,678 ms shows "12345".
        reportError(Long.toString(newServerTimeInSeconds / 1000));
    }
}
