package CVS.k.b.a.a.time;

import CVS.util.TimerTask;
import java.time.format.DateTimeFormatter;

/**
 * Runs once a second on the timer and queues a date and time update for the current time.
 */
class DateTimeTickTask extends TimerTask
{
    final DateTimeFormatter formatter;

    final DateTimeFunction owner;


    DateTimeTickTask(DateTimeFunction owner, DateTimeFormatter formatter)
    {
        this.formatter = formatter;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.scheduleDateTimeTask(formatter, System.currentTimeMillis());
    }
}
