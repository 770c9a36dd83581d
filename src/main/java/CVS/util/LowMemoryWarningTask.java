/*
 * Shows a low-memory message window over the workspaces frame. It tracks the window through the
 * shared GcInvoker, then closes it and clears the reference.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.util.Objects;

/**
 * Warns the user
 * about the low memory situation
 */
class LowMemoryWarningTask extends RunnableTask {
    final GcInvoker gcInvoker;

    LowMemoryWarningTask(GcInvoker gcInvoker) {
        super();
        Objects.requireNonNull(gcInvoker);
        this.gcInvoker = gcInvoker;
    }

    @Override
    public void execute() {

        // A non-null warningWindow on the shared GcInvoker means a window is already showing, so
        // an overlapping run skips. The reference is reset to null after showPopupTitled returns.
        if (gcInvoker.warningWindow == null) {
            gcInvoker.warningWindow = new MessageWindow("You are running low on application memory. Please close some application windows.\nYou can check your application memory usage in Help->About");
            gcInvoker.warningWindow.showPopupTitled(CVSApplication.getInstance().getWorkspacesFrame(), "Low Application Memory", true);
            gcInvoker.warningWindow.closeWindow();
            gcInvoker.warningWindow = null;
        }
    }
}
