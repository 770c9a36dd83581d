package CVS.tabs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Used with key bindings to pass the action on to a listener
 * together with a fixed command text.
 */
public class ForwardingAction extends AbstractAction
{
	// Command text passed to the listener.
	private String command;

	// What we're parceling things off to.
	private KeyedActionListener listener;

	/**
	 * Ctor.
	 * @param command What text value to use when communicating with the handler.
	 * @param listener What gets callbacks when actions happen.
	 */
	public ForwardingAction(String command, KeyedActionListener listener)
	{
		// Copy.
		this.command = command;
		// The listener must not be null, because actionPerformed calls it without a check.
		this.listener = listener;
	}

	/**
	 * Called when the action is performed.
	 * @param e Information about the action that was performed.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Callback.
		listener.actionPerformed(command);
	}
}
