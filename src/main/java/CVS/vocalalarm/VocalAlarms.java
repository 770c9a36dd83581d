/*
 * Process-wide singleton that turns alarm events into queued bell or alarm sounds. Each enqueue
 * overload takes an AlarmEntry from pool or creates one, stamps it with the current silent and
 * useAlarm flags, and adds it to RecentAlarms. The AlarmPlayer thread started by the constructor
 * calls recycle, which polls one entry, plays it and returns it to pool for reuse. release stops
 * the thread, empties both collections and clears the instance, so the next getInstance builds a
 * fresh one.
 */
package CVS.vocalalarm;

import CVS.alarms.TimeAlarm;
import CVS.alarms.TradeSizeAlarm;
import CVS.alarms.VolumeAlarm;
import CVS.chart.alarm.ChartAlarm;
import CVS.contract.Contract;

import java.util.Vector;

public class VocalAlarms {

    /**
     * volatile lets the double-checked locking in ensureInstance and release see a fully built
     * instance.
     */
    private volatile static VocalAlarms instance = null;

    private RecentAlarms recentAlarms;
    private Vector pool;
    private AlarmEntry current;
    private AlarmPlayer playThread;
    private boolean silent = false;
    private boolean useAlarm = false;

    private VocalAlarms()
    {
        // The player thread is started last, after the queue and pool exist, because its loop
        // calls recycle on this instance.
        recentAlarms = new RecentAlarms(this);

        pool = new Vector(12);

        playThread = new AlarmPlayer(this);
        playThread.start();
    }

    private void stopAll()
    {
        // The player leaves its loop at the next check; a recycle already in progress still
        // finishes.
        playThread.stopRequested = true;

        recentAlarms.clear();
        pool.clear();
    }

    public static VocalAlarms getInstance()
    {
        if (instance == null)
        {
            return ensureInstance();
        }
        else
        {
            return instance;
        }
    }

    public static VocalAlarms ensureInstance()
    {
        if (instance == null)
        {
            // Checked again under the class lock, so two racing threads build only one instance.
            synchronized (VocalAlarms.class)
            {
                if (instance==null)
                {
                    instance = new VocalAlarms();
                }
            }
        }

        return instance;
    }

    public static void release()
    {
        if (instance != null)
        {
            synchronized (VocalAlarms.class)
            {
                if (instance != null)
                {
                    instance.stopAll();
                    instance = null;
                }
            }
        }
    }

    public void enqueue(Contract contract, String message)
    {
        AlarmEntry alarm;

        // Pool access is locked because recycle refills the pool from the player thread; a reused
        // entry has its contract, text and both flags overwritten, so nothing carries over.
        synchronized (pool)
        {
            if (pool.size() > 0)
            {
                alarm = (AlarmEntry)pool.elementAt(0);
                pool.removeElementAt(0);
                alarm.update(contract, message);
                alarm.setSilent(silent);
                alarm.setUseAlarm(useAlarm);

            }
            else
            {
                alarm = new AlarmEntry(contract, message);
                alarm.setSilent(silent);
                alarm.setUseAlarm(useAlarm);
            }
        }

        recentAlarms.add(alarm);

    }

    public void enqueue(VolumeAlarm volumeAlarm, String message) {

        Contract contract = volumeAlarm.getContract();
        AlarmEntry alarm;

        synchronized (pool)
        {
            if (pool.size() > 0)
            {
                alarm = (AlarmEntry)pool.elementAt(0);
                pool.removeElementAt(0);
                alarm.update(contract, message);
                alarm.setSilent(silent);
                alarm.setUseAlarm(useAlarm);

            }
            else
            {
                alarm = new AlarmEntry(contract, message);
                alarm.setSilent(silent);
                alarm.setUseAlarm(useAlarm);
            }
        }

        recentAlarms.add(alarm);
    }

    public void enqueue(TimeAlarm timeAlarm) {

        // Queues a fresh entry with no contract or text; it plays only if a flag is set, and it is
        // never merged with another queued entry.
        AlarmEntry alarm = new AlarmEntry(null,null);
        alarm.setSilent(silent);
        alarm.setUseAlarm(useAlarm);
        recentAlarms.add(alarm);
    }

    public void enqueue(TradeSizeAlarm tradeSizeAlarm, String message) {

        Contract contract = tradeSizeAlarm.getContract();
        AlarmEntry alarm;

        synchronized (pool)
        {
            if (pool.size() > 0)
            {
                alarm = (AlarmEntry)pool.elementAt(0);
                pool.removeElementAt(0);
                alarm.update(contract, message);
                alarm.setSilent(silent);
                alarm.setUseAlarm(useAlarm);

            }
            else
            {
                alarm = new AlarmEntry(contract, message);
                alarm.setSilent(silent);
                alarm.setUseAlarm(useAlarm);
            }
        }

        recentAlarms.add(alarm);
    }

    public void enqueue(ChartAlarm chartAlarm) {
        // Behaves like the TimeAlarm overload.
        AlarmEntry alarm = new AlarmEntry(null,null);
        alarm.setSilent(silent);
        alarm.setUseAlarm(useAlarm);
        recentAlarms.add(alarm);
    }

    public void clear() {
        recentAlarms.clear();
    }

    final void recycle()
    {
        // Runs on the AlarmPlayer thread, and current keeps the last polled entry; after playing,
        // the entry goes back to pool, so entries from every enqueue overload end up reused.
        current = recentAlarms.poll();

        if (current != null)
        {
            current.play();
            pool.addElement(current);
        }
    }

    public void setSilent(boolean silent) {
        // Both the default for later entries and the flag on every queued entry change.
        this.silent = silent;
        recentAlarms.setSilent(silent);
    }

    public void setUseAlarm(boolean useAlarm) {
        this.useAlarm = useAlarm;
        recentAlarms.setUseAlarm(useAlarm);
    }

    public boolean isEmpty()
    {
        return recentAlarms.isEmpty();
    }
}
