package CVS.k.b.a.a.time;

import CVS.util.TimerTask;
import java.time.format.DateTimeFormatter;

/**
 * Runs once a second on the timer and queues a date update for the current time.
 */
class DateTickTask extends TimerTask
{
    final DateTimeFormatter formatter;

    final DateFunction owner;


    DateTickTask(DateFunction owner, DateTimeFormatter formatter)
    {
        this.formatter = formatter;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.scheduleDateTask(formatter, System.currentTimeMillis());
    }
}
