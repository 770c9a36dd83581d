package CVS.uds.ui;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task object displaying an error message upon the AWT thread.
 */
class ShowErrorTask
	extends RunnableTask
{
	/**
	 * Constructor.
	 */
	ShowErrorTask(UdsBuilder owner, String message)
	{
		super();
		// The message is not null-checked.
		_message = message;
		Objects.requireNonNull(owner);
		_owner = owner;
	}


	// ***************************************************************************
	// *** Overrides
	// ***************************************************************************

	/**
	 * Display the error message.
	 */
	@Override
	protected void execute()
	{
		MessageWindow dlg = new MessageWindow(
			_message, MessageWindow.errorLevel);

		// The builder's panel is passed to showPopupTitled as the owner.
		dlg.showPopupTitled(_owner.panel, "Error", true);
		// The dialog is destroyed as soon as showPopupTitled returns.
		dlg.destroy();

	}	// End execute().


	/**
	 * The message to display.
	 */
	private final String _message;
	/**
	 * The owner of the dialog box.
	 */
	private final UdsBuilder _owner;

}	// End ShowErrorTask.
