/*
 * Shows the owner's warningMessage in a MessageWindow at warning level over the application's
 * active window, then sets the message to null so TradesTableData.showPendingWarning does not show
 * it again.
 */
package CVS.timesales;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class WarningTask extends RunnableTask {

    final TradesTableData owner;

    WarningTask(TradesTableData t) {
        super();
        Objects.requireNonNull(t);
        owner = t;
    }

    @Override
    public void execute() {
        MessageWindow m = new MessageWindow(owner.warningMessage, MessageWindow.warningLevel);
        m.display(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Warning"), true);
        m.open();
        m = null;
        owner.warningMessage = null;
    }
}
