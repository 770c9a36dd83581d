package CVS.workspace;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.UnzipTask;

import java.io.File;
import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Unpacks a settings archive made by SettingsExporter (its entries start with "saved/") into the
 * settings folder, over the user's saved settings, fills the working area from them and lets the
 * context reload the workspaces.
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
        UnzipTask unzip = new UnzipTask(source, new File(CVSApplication.getWorkingFolder() + "settings"), null);
        try {
            unzip.unzipFile();
            ServerAPI.getInstance().loadSettings(false, percent -> { });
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
