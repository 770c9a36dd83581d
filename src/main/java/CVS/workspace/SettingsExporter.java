package CVS.workspace;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ZipTask;

import java.io.File;
import java.util.Objects;

/**
 * Saves the settings through the context, then packs the user's settings folder into a zip
 * archive that SettingsImporter can read back.
 */
class SettingsExporter extends LifecycleObject {

    private OperationContext context;
    private File target;

    SettingsExporter(OperationContext context, File target) {
        this.context = Objects.requireNonNull(context);
        this.target = target;
    }

    void start() {
        if (isReleased2() || target == null)
            return;
        // The files on disk must be current before they are packed.
        context.finish();
        File folder = new File(CVSApplication.getWorkingFolder() + "settings");
        ObjectList paths = new ObjectList(1);
        paths.add(folder.getAbsolutePath());
        ZipTask zip = new ZipTask(paths.getView(), target.getAbsolutePath(), null);
        try {
            zip.zipAll();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "export settings to " + target);
        } finally {
            zip.release();
        }
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        context = null;
        target = null;
        super.release();
    }
}
