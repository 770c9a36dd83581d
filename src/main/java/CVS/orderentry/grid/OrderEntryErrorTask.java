/*
 * Shows the accumulated text of a shared StringBuilder in an info-level message window titled
 * Order Entry Error over the active window, then destroys the window. The controller is only
 * checked for null.
 */
package CVS.orderentry.grid;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class OrderEntryErrorTask extends RunnableTask {

	final StringBuilder messageBuilder;	
	
	OrderEntryErrorTask(GridDataModel controller,StringBuilder builder) {
		super();
		messageBuilder= builder;
		Objects.requireNonNull(controller);
	}
	
	@Override
	protected void execute() {
		String message= messageBuilder.toString();
		MessageWindow dialog= new MessageWindow(message,MessageWindow.infoLevel);
		dialog.showWithTitle(CVSApplication.getInstance().getActiveWindow2(),
				Messages.getMessage("OrderEntry", "Order Entry Error"),true);
		dialog.destroy();
	}
}
