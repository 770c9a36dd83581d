package CVS.settings;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Save deferred from the event thread; it calls owner.saveToFile again.
 */
class SaveOSSettingsTask extends RunnableTask {
    final OSSettings owner;

    SaveOSSettingsTask(OSSettings owner) {
        super();
        // Fails when the task is built rather than when it runs.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.saveToFile();
    }
}
