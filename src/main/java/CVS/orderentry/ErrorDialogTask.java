package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;
import CVS.i18n.Messages;

/**
 * Shows order entry errors in a message dialog.
 */
class ErrorDialogTask extends RunnableTask {

	final String message;

	/**
	 * Constructor.
	 * @param owner the order ticket that reported the error
	 * @param message the  message
	 */
	ErrorDialogTask( OrderTicket owner, String message ) {
		this.message = message;
	}

	@Override
	public void execute() {
		// The text shown is the localized invalid-order message, a space, then the given message.
		MessageWindow error =
				new MessageWindow( Messages.getMessage( "OrderEntry", "invalid_order" ) + " " + message, MessageWindow.errorLevel );
		error.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage( "OrderEntry", "Error" ), true );
	}
}
