package CVS.tabs;

import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * Button showing an icon, with borders that react to hovering and pressing.
 */
public class IconButton extends JButton implements ActionListener, MouseListener
{
	// Events.
	private String command;

	// Color info.
	private Border normalBorder;
	private BevelBorder2 hoverBorder;
	private BevelBorder2 pressedBorder;

	// State.
	private boolean hovered;

	// Pointer to the listener to callback.
	private CommandListener handler;

	// Images.
	private ImageIcon icon;
	/**
	 * While pressedIcon is null, pressing and releasing leave the icon unchanged.
	 */
	private ImageIcon pressedIcon;

	// Tells the listeners to act on 'actionPerformed'.
	private boolean interactive;

	// Events getting fired for this object.
	private Vector listeners;

	/**
	 * Public constructor.
	 * @param icon The icon to show on the button face (only supports one icon for all states).
	 * @param command Value to pass on to the callback behavior when clicks occur.
	 */
	public IconButton(ImageIcon icon, String command)
	{
		// Create.
		super(icon);

		// Note.
		this.command = command;
		// The icon is kept so the face can be restored after a press when pressedIcon is set.
		this.icon = icon;
		pressedIcon = null;

		// Handler.
		handler = null;

		// Initialize.
		listeners = new Vector(1);
		// interactive follows setEnabled; while it is false, every mouse handler and
		// actionPerformed returns without effect.
		interactive = true;

		// Color info.
		normalBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		hoverBorder = new BevelBorder2(1, true);
		pressedBorder = new BevelBorder2(0, true);
		hovered = false;

		// Configuration.
		setBorder(normalBorder);

		// Listen.
		setFocusable(false);
		// The button is not focusable, so it stays out of keyboard focus traversal. It listens to
		// its own mouse and action events.
		addMouseListener(this);
		addActionListener(this);
	}

	/**
	 * Common setter for setting multiple GUI sizes on the button.
	 */
	public void setFixedSize(Dimension d)
	{
		// Pinning all three sizes stops layouts from resizing the button; ButtonBar uses this for
		// its 20 by 20 buttons.
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	/**
	 * Called when the mouse clicks on the button.
	 * @param event all the information on the mouse event.
	 */
	@Override
	public final void mouseClicked(MouseEvent event)
	{
	}


	/**
	 * Called when the mouse moves over the button.
	 * @param event all the information on the mouse event.
	 */
	@Override
	public final void mouseEntered(MouseEvent event)
	{
		// Callback.
		try
		{
			// Interactive.
			if (!interactive) return;

			// Set.
			hovered = true;

			// Apply border.
			if (hoverBorder != null)
				setBorder(hoverBorder);
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}


	/**
	 * Called when the mouse moves off the button.
	 * @param event all the information on the mouse event.
	 */
	@Override
	public final void mouseExited(MouseEvent event)
	{
		// Callback.
		try
		{
			// Interactive.
			if (!interactive) return;

			// Set.
			hovered = false;

			// Apply border.
			if (normalBorder != null)
				setBorder(normalBorder);
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Called when the mouse is pressed onto the button.
	 * @param event all the information on the mouse event.
	 */
	@Override
	public final void mousePressed(MouseEvent event)
	{
		// Callback.
		try
		{
			// Interactive.
			if (!interactive) return;

			// Apply border.
			if (pressedBorder != null)
				setBorder(pressedBorder);

			// Icon based.
			if (pressedIcon != null)
				setIcon(pressedIcon);
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Called when the mouse is released from the button.
	 * @param event all the information on the mouse event.
	 */
	@Override
	public final void mouseReleased(MouseEvent event)
	{
		// Callback.
		try
		{
			// Interactive.
			if (!interactive) return;

			// If we're still hovered.
			if (hovered)
			{
				// Apply border.
				if (hoverBorder != null)
					setBorder(hoverBorder);
				else if (normalBorder != null)
					setBorder(normalBorder);
			}

			// Icon based.
			if (pressedIcon != null)
				setIcon(icon);
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * This action listener passes along the button clicks to the listener who
	 * asked for them.
	 * @param  e  the action/event information that has occurred with this button
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Callback.
		try
		{
			// Interactive.
			if (interactive)
			{
				// Keyed listeners run before the single handler, and all of them receive the
				// command string. A handler exception is caught by the outer catch and reported.
				fireListeners();
				if (handler != null)
					handler.handle(command);
			}
		}
		catch(java.lang.Throwable t)
		{
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Sets the enabled state; a disabled button ignores mouse and action events.
	 * @param state the new enabled state.
	 */
	@Override
	public void setEnabled(boolean state)
	{
		// Copy.
		interactive = state;

		// Apply border.
		if (normalBorder != null)
			setBorder(normalBorder);

		// Base.
		super.setEnabled(state);
	}

	/**
	 * Adds a listener to this control.  The objects fires data
	 * using the value provided as the command text.
	 */
	public void addCommandListener(KeyedActionListener l)
	{
		// Listeners are called in the order added, and duplicates are called once for each entry.
		listeners.addElement(l);
	}

	/**
	 * Actually emits data for anyone who is supposed to listen.
	 */
	private void fireListeners()
	{
		KeyedActionListener l;

		// Update.
		for (int i = 0; i < listeners.size(); i++)
		{
			l = (KeyedActionListener)listeners.elementAt(i);
			try
			{
				// One listener's exception is reported, and the remaining listeners still run.
				l.actionPerformed(command);
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "Components/CVSIconButton - actionPerformed");
			}
		}
	}
}
