package CVS.workspace;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.UnzipTask;

import java.io.File;
import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Unpacks a settings archive made by SettingsExporter (its entries start with the settings
 * folder's name) into the working folder, over the user's settings, then lets
 * the context reload the working area.
 */
class SettingsImporter extends LifecycleObject {

    private OperationContext context;
    private File source;

    SettingsImporter(OperationContext context, File source) {
        this.context = Objects.requireNonNull(context);
        this.source = source;
    }

    void start() {
        if (isReleased2())
            return;
        boolean done = false;
        UnzipTask unzip = new UnzipTask(source, new File(CVSApplication.getWorkingFolder()), null);
        try {
            unzip.unzipFile();
            done = true;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "import settings from " + source);
        } finally {
            unzip.release();
        }
        if (done)
            context.finish();
        else
            JOptionPane.showMessageDialog(context.getComponent(), Messages.getMessage("General", "Import Settings") + ": "
                    + (source == null ? "" : source.getName()));
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        context = null;
        source = null;
        super.release();
    }
}
