/*
 * Deferred task that shows a modal error dialog over the connection settings step when save finds
 * an empty user name.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

class MissingUserNameTask extends RunnableTask {

    final ConnectionSettingsStep step;

    MissingUserNameTask(ConnectionSettingsStep step) {
        this.step = Objects.requireNonNull(step);
    }

    @Override
    protected void execute() {
    	String message = "User name is missing!";
    	MessageWindow window = new MessageWindow(message, true, MessageWindow.errorLevel);
    	// The dialog is modal and owned by the step, so it blocks the wizard until dismissed.
    	window.showDialog(step, "Error", true);
    }

}
