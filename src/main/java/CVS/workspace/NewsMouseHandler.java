package CVS.workspace;

import CVS.CVSApplication;
import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

/**
 * Turns the answer given in a save-settings, log-off or exit dialog into the flags that
 * WorkspacesFrame.handleExitResult reads, once the dialog closes: flagA = the user confirmed,
 * flagD = settings are to be saved; for log-off and exit flagB = restart (a restart is pending)
 * and flagC = ignore errors (no restart pending); for a plain save flagB = on the server and
 * flagC = on local storage (the dialog's check boxes, the FileAccess of SaveSettingsTask).
 */
class NewsMouseHandler implements RangeListener {

    final WorkspacesFrame frame;
    final SaveSettingsDialog dialog;
    final ExitChoice choice;
    final VolatileFlags flags;

    NewsMouseHandler(WorkspacesFrame frame, SaveSettingsDialog dialog, ExitChoice choice, VolatileFlags flags) {
        this.frame = Objects.requireNonNull(frame);
        this.dialog = Objects.requireNonNull(dialog);
        this.choice = Objects.requireNonNull(choice);
        this.flags = Objects.requireNonNull(flags);
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        flags.flagA = dialog.isConfirmed();
        flags.flagD = dialog.isSaveChosen();
        if (choice != ExitChoice.SAVE) {
            boolean restart = CVSApplication.getInstance().isRestartPending();
            flags.flagB = restart;
            flags.flagC = !restart;
        } else {
            flags.flagB = dialog.isServerSelected();
            flags.flagC = dialog.isLocalSelected();
        }
        frame.handleExitResult(choice, flags);
    }

    @Override
    public void onMove(int lowValue, int highValue) {
    }
}
