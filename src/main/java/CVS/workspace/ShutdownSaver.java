package CVS.workspace;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;
import CVS.quotes.FileAccess;
import CVS.quotes.IntListener;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.Objects;

/**
 * Saves all settings before a log-off or exit, on the server when the session keeps its settings
 * there (the login's choice) and on local storage, and then lets the main window finish it. When the
 * save fails and errors are not to be ignored, the shutdown is called off and the window stays.
 */
class ShutdownSaver extends WaitingThread implements IntListener {

    final WorkspacesFrame frame;
    final boolean restart;
    final boolean ignoreErrors;
    final String event;

    ShutdownSaver(WorkspacesFrame frame, Component parent, boolean restart, boolean ignoreErrors, String event) {
        super(parent != null ? parent : frame, Messages.getMessage("General", "save_settings_message") + "...");
        this.frame = Objects.requireNonNull(frame);
        this.restart = restart;
        this.ignoreErrors = ignoreErrors;
        this.event = event;
        enableLogo();
    }

    @Override
    public void doWork() {
        try {
            frame.markSavingAtLogout();
            ServerAPI.getInstance().saveSettings(new FileAccess(CVSApplication.getInstance().isAuthenticated(), true), this);
            FontFactory.getInstance().saveFontMappings();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "save settings at " + event);
            if (!ignoreErrors) {
                frame.finishSaving();
                return;
            }
        }
        frame.finishLogout(event);
    }

    @Override
    public void onTick(int percent) {
        setMessage(Messages.getMessage("General", "save_settings_message") + "... " + percent + "%");
    }
}
