/*
 * Queued on the QELTime context by scheduleTimeTask, this task passes one captured time and
 * formatter to pushTime, which ignores it once the function has closed.
 */
package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

import java.time.format.DateTimeFormatter;

class TimeUpdateTask extends RunnableTask
{
    final DateTimeFormatter formatter;
    /**
     * Milliseconds fixed at construction, so a delayed run still pushes the time it was queued
     * for.
     */
    final long serverTime;

    final TimeFunction owner;


    /**
     * Constructor
     */
    TimeUpdateTask(TimeFunction owner, DateTimeFormatter formatter, long serverTime)
    {
        this.formatter = formatter;
        this.serverTime = serverTime;
        this.owner = owner;
    }


    /**
     * Push the time to the owning function
     */
    @Override
    public void execute()
    {
        owner.pushTime(formatter, serverTime);
    }
}
