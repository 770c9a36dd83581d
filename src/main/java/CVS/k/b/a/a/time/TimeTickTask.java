package CVS.k.b.a.a.time;

import CVS.util.TimerTask;
import java.time.format.DateTimeFormatter;

/**
 * Runs once a second on the timer and queues a time update for the current time.
 */
class TimeTickTask extends TimerTask
{
    final DateTimeFormatter formatter;

    final TimeFunction owner;


    TimeTickTask(TimeFunction owner, DateTimeFormatter formatter)
    {
        this.formatter = formatter;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.scheduleTimeTask(formatter, System.currentTimeMillis());
    }
}
