package CVS.scalein;

import CVS.util.ScheduledTask;
import CVS.util.TaskSchedulerHolder;

import java.util.Objects;

/**
 * Saves the scale-in settings to the scale_in_levels.xml file.
 */
class SaveSettingsTask extends ScheduledTask {

    final ScaleInSettings settings;
    private boolean dirty;

    /**
     * Constructs a SaveSettingsTask object.
     *
     * @param p the scale-in settings object
     */
    public SaveSettingsTask(ScaleInSettings p) {
        super();
        this.settings = Objects.requireNonNull(p);

        // Checks for changes first after 1000 ms, then every 1000 ms, until cancelSafely runs.
        TaskSchedulerHolder.getInstance().getDefaultGroup().attachRepeating(this, 1000L, 1000L);

        this.dirty = false;
    }

    /**
     * Cancels the task, saving pending changes first.
     */
    @Override
    public void cancelSafely() {
        // After the first cancel, later calls do nothing, so a flush never saves twice.
        if (isCancelled()) {
            return;
        }

        if (this.dirty) {
            this.settings.saveSettings();
        }

        super.cancelSafely();
    }

    /**
     * Marks the settings to be dirty.
     */
    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Executes the task.
     */
    @Override
    public void execute() {
        if (!this.dirty) {
            return;
        }

        // The flag is cleared before saving, so a change made during the save is written on the
        // next tick.
        this.dirty = false;
        this.settings.saveSettings();
    }
}
