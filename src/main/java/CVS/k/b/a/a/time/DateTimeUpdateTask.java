/*
 * Queued on the QELTime context by scheduleDateTimeTask, this task hands one captured time and
 * formatter to pushDateTime, which skips the push once the function is closed.
 */
package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

import java.time.format.DateTimeFormatter;

class DateTimeUpdateTask extends RunnableTask
{
    final DateTimeFormatter formatter;
    /**
     * Fixed at construction, so a late run still shows the time it was queued for.
     */
    final long serverTime;

    final DateTimeFunction owner;


    /**
     * Constructor
     */
    DateTimeUpdateTask(DateTimeFunction owner, DateTimeFormatter formatter, long serverTime)
    {
        this.formatter = formatter;
        this.serverTime = serverTime;
        this.owner = owner;
    }


    /**
     * Push the date and time to the owning function
     */
    @Override
    public void execute()
    {
        owner.pushDateTime(formatter, serverTime);
    }
}
