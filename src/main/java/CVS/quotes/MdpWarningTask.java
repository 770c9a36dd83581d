/*
 * Shows a warning-level message window over the active window, titled with the localized warning
 * caption, and destroys it once showPopupTitled returns.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class MdpWarningTask extends RunnableTask {

    final String message;

    MdpWarningTask(String message) {
        this.message = message;
    }

    @Override
    public void execute() {
        MessageWindow mb = new MessageWindow(message, true, MessageWindow.warningLevel);
        mb.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("General", "Warning"), true);
        mb.destroy();
    }
}
