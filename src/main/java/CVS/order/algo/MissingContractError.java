/*
 * Shows an error popup reading "Contract is missing." over the application's active window, titled
 * "Error", and disposes the window once showPopupTitled returns.
 */
package CVS.order.algo;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

class MissingContractError extends RunnableTask {

    MissingContractError(SpreadLeggerDescriptor descriptor) {
        super();
    }

    @Override
    public void execute() {
        MessageWindow s1 = new MessageWindow("Contract is missing.", true, MessageWindow.errorLevel);

        s1.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Error", true);

        s1.dispose();
    }
}
