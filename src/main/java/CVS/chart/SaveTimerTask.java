package CVS.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Repeating task to flush the indicator setting cache.
 */
class SaveTimerTask extends ScheduledTask{
    /**
     * Cache to flush to disk.
     */
    final IndicatorSettingsCache owner;

    /**
     * Constructs the task for the given cache.
     */
    SaveTimerTask(IndicatorSettingsCache cache){
        super();
        this.owner = Objects.requireNonNull(cache);
    }

    /**
     * Core operation called repeatedly in the timer thread.
     */
    @Override public void execute(){
        // Runs every second. It writes only if something changed since the last save.
        owner.saveIfDirty();
    }
}
