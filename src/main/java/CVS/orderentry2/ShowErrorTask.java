/*
 * UI-thread task that shows the given text in an error-level message window titled Error over the
 * application's active window.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

class ShowErrorTask extends RunnableTask {
	final String message;

	ShowErrorTask(ControlAction owner, String message) {
		super();
		this.message = message;
		Objects.requireNonNull(owner);
	}

	@Override
    protected void execute() {
		new MessageWindow(message, false, MessageWindow.errorLevel).showPopupTitled(
				CVSApplication.getInstance().getActiveWindow2(), "Error", true);
	}
}
