package CVS.tabs;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Combo box that notifies registered listeners of commands, selections and keys.
 */
public class ListenableComboBox extends JComboBox
{
	// Registered selection listeners.
	private Vector selectionListeners;

	// Registered listeners.
	private Vector commandListeners;

	// Set while the popup is being hidden, so no command fires.
	private boolean ignoreNextHide;

	// Objects getting keyboard events.
	private ObjectList keyTargets;

	// I/O events.
	private SourceContingency keyHandler;

	/**
	 * Public constructor.
	 */
	public ListenableComboBox()
	{
		// Create.
		super();

		// Key handling.
		keyTargets = new ObjectList(1);
		// The same handler receives both key and item events, so reset removes it from both.
		keyHandler = new SourceContingency(this);
		addKeyListener(keyHandler);
		addItemListener(keyHandler);

		// Workaround for hidden popup.
		ignoreNextHide = false;

		// Event pattern init.
		selectionListeners = new Vector(1);
		commandListeners = new Vector(1);

		// UI.
		setFixedSize(100, 20);
	}

	/**
	 * Add a listener that gets notified when a command fires.
	 */
	public void addCommandListener(CommandListener l)
	{
		// Duplicates are allowed, and each copy is called.
		commandListeners.addElement(l);
	}

	/**
	 * Removes a previously added listener.
	 */
	public void removeCommandListener(CommandListener l)
	{
		commandListeners.removeElement(l);
	}

	/**
	 * Actually emits data for anyone who is supposed to listen.
	 */
	private void fireCommand()
	{
		CommandListener l;

		// Send.
		for (int i = 0; i < commandListeners.size(); i++)
		{
			// Each listener receives the combo box itself. One listener's exception is reported,
			// and the remaining listeners still run.
			l = (CommandListener)commandListeners.elementAt(i);
			try
			{
				l.handle(this);
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "Components/CVSComboBox - eventPerformed");
			}
		}
	}

	/**
	 * Add a listener that gets notified when the selection changes.
	 */
	public void addSelectionListener(SelectionListener l)
	{
		selectionListeners.addElement(l);
	}

	/**
	 * Actually emits data for anyone who is supposed to listen.
	 */
	final void fireSelectionChanged()
	{
		SelectionListener l;

		// Send.
		for (int i = 0; i < selectionListeners.size(); i++)
		{
			l = (SelectionListener)selectionListeners.elementAt(i);
			try
			{
				// The selection is read again for each listener, so a listener that changes it
				// alters what later listeners receive.
				l.selectionChanged(this, this.getSelectedItem());
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "Components/CVSComboBox - selectionPerformed");
			}
		}
	}

	/**
	 * Cleans up references and any events being listened to.
	 */
	public void reset()
	{
		// Release the listeners.
		removeKeyListener(keyHandler);
		removeItemListener(keyHandler);
		// After this, a second reset passes null, which AWT's remove methods ignore.
		keyHandler = null;

		// Clear the listeners.
		selectionListeners.clear();
		commandListeners.clear();
	}

	/**
	 * Common setter for setting multiple GUI sizes on the command.
	 */
	public void setFixedSize(int width, int height)
	{
		// The constructor's setFixedSize(100, 20) pins the box to 100 by 20 pixels.
		Dimension d = new Dimension(width, height);
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	/**
	 * This gets called when the popup is hidden.
	 */
	protected void onPopupHidden()
	{
		// Popup is visible.
		if (isPopupVisible())
		{
			// Set.
			ignoreNextHide = true;

			// Close the popup unless the box is editable.
			if (!isEditable())
				setPopupVisible(false);
		}

		// Handle firing of command.
		if (!ignoreNextHide)
			fireCommand();

		// Clear out the ignore.
		ignoreNextHide = false;
	}

	/** Remembers that the popup was open before changing its visibility. */
	@Override
	public void setPopupVisible(boolean v)
	{
		// Closing or reopening an open popup sets ignoreNextHide, so the next onPopupHidden skips
		// fireCommand and then clears the flag.
		if (isPopupVisible())
			ignoreNextHide = true;
		super.setPopupVisible(v);
	}

	/**
	 * Register an key target to be called back when an return key is pressed.
	 */
	public void addKeyTarget(StartStopListener target)
	{
		keyTargets.add(target);
	}

	/**
	 * Removes an handler key from the internal list.
	 */
	public void removeKeyTarget(StartStopListener target)
	{
		keyTargets.removeIdentity(target);
	}

	/**
	 * For every key target in the internal list, start or stop based on if
	 * an return or escape key is being pressed.
	 */
	final void dispatchKey(KeyEvent e)
	{
		// Locals.
		StartStopListener l;
		int i;

		// Send back to anyone who was hooking this.
		for (i = 0; i < keyTargets.size(); i++)
		{
			// Listener.
			l = (StartStopListener)keyTargets.get(i);
			// Null targets are skipped. Enter starts and Escape stops, and one target's failure
			// does not stop the others.
			if (l == null)
				continue;

			// Dispatch by command.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				try
				{
					l.onStart();
				}
				catch(Exception ex)
				{
					ErrorReporter.report(ex, getClass(), "Components/CVSComboBox - enterPerformed");
				}
			}
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				try
				{
					l.onStop();
				}
				catch(Exception ex)
				{
					ErrorReporter.report(ex, getClass(), "Components/CVSComboBox - escapePerformed");
				}
			}
		}
	}
}
