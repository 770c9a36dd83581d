package CVS.tabs;

import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Button which can call back with an action value when clicked.
 */
public class CommandButton extends JButton implements ActionListener
{
	// Pointer to the listener to callback.
	private CommandListener handler;

	// Argument to pass in.
	private String command;

	/**
	 * Public constructor.
	 * @param text The text to show on the button face.
	 * @param command Value to pass on to the callback behavior when clicks occur.
	 * @param tooltip An optional tool tip.
	 */
	public CommandButton(String text, String command, String tooltip)
	{
		// Create.
		super(text);

		// Remember.
		this.command = command;

		// Tool tip.
		if (tooltip != null)
			setToolTipText(tooltip);

		// Border.
		setBorder(BorderFactory.createEtchedBorder());

		// Width.
		int wanted = 75;
		// The width is the larger of 75 and text width plus 10, so text 90 pixels wide gives 100.
		// The height is always 25.
		int needed = getFontMetrics(getFont()).stringWidth(text) + 10;
		if (needed > wanted)
			wanted = needed;

		// Size.
		setFixedSize(new Dimension(wanted, 25));

		// Handler.
		handler = null;

		// Listen.
		addActionListener(this);
	}

	/**
	 * Common setter for setting multiple GUI sizes on the button.
	 */
	public void setFixedSize(Dimension d)
	{
		// Setting all three sizes stops layout managers from stretching or shrinking the button.
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	/**
	 * Common setter for setting multiple GUI sizes on the button.
	 */
	public void setFixedSize(int width, int height)
	{
		setFixedSize(new Dimension(width, height));
	}

	/**
	 * This action listener passes along the button clicks to the listener who
	 * asked for them.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Callback.
		try
		{
			// Clicks with no handler do nothing, and handler exceptions are reported instead of
			// reaching Swing's event dispatch.
			if (handler != null)
				handler.handle(command);
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Sets the listener that gets the command when the button is clicked.
	 */
	public void setHandler(CommandListener newHandler)
	{
		// Only one handler is kept: a new one replaces the old, and null turns callbacks off.
		handler = newHandler;
	}
}
