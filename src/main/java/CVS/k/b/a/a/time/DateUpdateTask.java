/*
 * Queued on the QELTime context by scheduleDateTask, this task hands one captured time and
 * formatter to pushDate, which drops the update once the function has closed.
 */
package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

import java.time.format.DateTimeFormatter;

class DateUpdateTask extends RunnableTask
{
    final DateTimeFormatter formatter;
    /**
     * Set once in the constructor, so the value pushed does not depend on when execute runs.
     */
    final long serverTime;

    final DateFunction owner;


    /**
     * Constructor
     */
    DateUpdateTask(DateFunction owner, DateTimeFormatter formatter, long serverTime)
    {
        this.formatter = formatter;
        this.serverTime = serverTime;
        this.owner = owner;
    }


    /**
     * Push the date to the owning function
     */
    @Override
    public void execute()
    {
        owner.pushDate(formatter, serverTime);
    }
}
