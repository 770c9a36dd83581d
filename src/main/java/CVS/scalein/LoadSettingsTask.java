package CVS.scalein;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Loads the scale-in settings from the scale_in_levels.xml file.
 */
class LoadSettingsTask extends RunnableTask {

    final ScaleInSettings settings;

    /**
     * Constructs a LoadSettingsTask object.
     *
     * @param p the scale-in settings object
     */
    LoadSettingsTask(ScaleInSettings p) {
        super();
        this.settings = Objects.requireNonNull(p);
    }

    /**
     * Runs the task.
     */
    @Override
    protected void execute() {
        // loadSettings reports its own failures. This catch covers anything else, so the task
        // never throws.
        try {
            this.settings.loadSettings();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ScaleIn - failed to load settings");
        }
    }
}
