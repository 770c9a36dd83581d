/*
 * Background thread that drains VocalAlarms: after an initial 10-second pause it calls
 * owner.recycle every 200 ms until VocalAlarms.stopAll sets stopRequested. Its priority is raised
 * one step above the inherited one when possible.
 */
package CVS.vocalalarm;

import CVS.util.WorkerThread;

import java.util.Objects;

class AlarmPlayer extends WorkerThread {

    boolean stopRequested = false;

    final VocalAlarms owner;

    public AlarmPlayer(VocalAlarms owner)
    {
        super("Play Alarm");

        Objects.requireNonNull(owner);

        this.owner = owner;

        int iPriority = getPriority();

        // At MAX_PRIORITY there is no higher step, and a SecurityException keeps the inherited
        // priority.
        if (iPriority != Thread.MAX_PRIORITY)
        {
            try
            {
                setPriority(iPriority + 1);
            }
            catch (SecurityException e)
            {
                // Ignore security exception
            }
        }
    }

    @Override
    public void doWork()
    {
        try
        {
            // Wait for 10 seconds before playing the first alarm
            sleep(10000);
        }
        catch(Throwable e)
        {
            // Ignore errors
        }

        // An interrupted sleep only shortens that pause; the loop then checks stopRequested again.
        while (stopRequested == false)
        {
            owner.recycle();

            try
            {
                sleep(200);
            }
            catch (InterruptedException intEx)
            {
                // Ignore exception
            }
        }
    }

}
