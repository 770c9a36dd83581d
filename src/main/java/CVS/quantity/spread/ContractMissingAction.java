/*
 * Shows a modal error dialog saying the contract is missing over the application's active window,
 * then releases the dialog once it has been shown.
 */
package CVS.quantity.spread;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

class ContractMissingAction extends RunnableTask {
    ContractMissingAction(SpreadLegger spreadLegger) {
    }

    @Override
	public void execute() {
        MessageWindow window = new MessageWindow("Contract is missing.", true, MessageWindow.errorLevel);
        window.showMessage(CVSApplication.getInstance().getActiveWindow2(), "Error", true);
        window.cleanup();
    }
}
