package CVS.workspace;

import CVS.LifecycleObject;
import CVS.quotes.FileAccess;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

/**
 * Saves the settings through the context, then writes the session's settings files and their
 * tracker into a folder of their own (under "saved", as the settings folder holds them) and packs
 * that folder into a zip archive that SettingsImporter can read back.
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
        // The files in the working area must be current before they are written out.
        context.finish();
        File folder = null;
        try {
            folder = Files.createTempDirectory("settings_export").toFile();
            ServerAPI.getInstance().saveSettings(new FileAccess(folder), percent -> { });
            FileUtils2.zipFolder(folder, target);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "export settings to " + target);
        } finally {
            if (folder != null)
                FileUtils2.deleteFolder(folder);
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
