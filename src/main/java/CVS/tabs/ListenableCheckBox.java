package CVS.tabs;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.collections.ObjectList;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JCheckBox;

/**
 * Standard check box based on swing javax class but provides an
 * event-driven pattern.
 */
public class ListenableCheckBox extends JCheckBox
{
	// Events getting fired for this object.
	private Vector listeners;

	// Identify this check box.
	private String label;

	// Objects getting keyboard events.
	private ObjectList keyTargets;

	// Forwarding.
	private Account actionForwarder;
	private ComponentsContingency keyForwarder;

	/**
	 * Public constructor.
	 * @param checkLabel The text to show inline with the checkbox face.
	 */
	public ListenableCheckBox(String checkLabel)
	{
		// Create.
		super(checkLabel);
		// Paired with onInstanceReleased in finalize, so each instance is counted when created and
		// again when finalized.
		InstanceMonitor.getInstance().onInstanceCreated(getClass());

		// Remember.
		label = checkLabel;

		// UI.
		setFocusPainted(false);

		// Event pattern init.
		listeners = new Vector(1);
		// Kept in a field so that reset can remove this same listener instance.
		actionForwarder = new Account(this);
		addActionListener(actionForwarder);

		// Keys.
		keyForwarder = new ComponentsContingency(this);
		addKeyListener(keyForwarder);
		keyTargets = new ObjectList(1);
	}

	/**
	 * Add a listener to this command, for someone who wants to know when
	 * a key is pressed.  Note that this is different than a <code>CommandListener</code>
	 * in that a key listener gets notification when a key is pressed.
	 */
	public void addKeyTarget(StartStopListener target)
	{
		keyTargets.add(target);
	}

	/**
	 * Remove a listener from the key events.
	 */
	public void removeKeyTarget(StartStopListener target)
	{
		keyTargets.removeIdentity(target);
	}

	/**
	 * Call back anyone listening to the keyboard events.
	 */
	final void dispatchKey(KeyEvent e)
	{
		// Locals.
		StartStopListener l;
		int i;

		// Fire listeners.
		for (i = 0; i < keyTargets.size(); i++)
		{
			// Listener.
			l = (StartStopListener)keyTargets.get(i);
			// Null targets are skipped, and only Enter and Escape reach the targets. Each target's
			// failure is reported separately, so later targets still run.
			if (l == null)
				continue;

			// Forward.
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				try
				{
					l.onStart();
				}
				catch(Exception t)
				{
					ErrorReporter.report(t, getClass(), "Components/CVSCheckBox - enterPerformed");
				}
			}
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				try
				{
					l.onStop();
				}
				catch(Exception t)
				{
					ErrorReporter.report(t, getClass(), "Components/CVSCheckBox - escapePerformed");
				}
			}
		}
	}

	/**
	 * Clears out the GUI and releases it's resources.
	 */
	public void reset()
	{
		// Deselect the action listener.
		removeActionListener(actionForwarder);

		// Remove the GUI.
		listeners.clear();
		// After reset, clicks no longer reach any listener, while key targets stay registered.
		removeAll();
	}

	/**
	 * Called by JVM with this object is being garbage collected.
	 * @throws java.lang.Throwable Throwable
	 */
	@Override
	protected void finalize()
	throws Throwable
	{
		// Releases the count taken in the constructor before the superclass finalizer runs.
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		super.finalize();
	}

	/**
	 * Add a listener to this command, for someone who wants to know when
	 * that button fires.
	 */
	public synchronized void addListener(CommandListener l)
	{
		// Null is ignored, and a listener added twice is called twice.
		if (l != null)
			listeners.addElement(l);
	}

	/**
	 * Removes a previously added listener.
	 */
	public synchronized void removeListener(CommandListener l)
	{
		// removeElement drops only the first equal entry, so a listener added twice needs two
		// removals.
		if (l != null)
			listeners.removeElement(l);
	}

	/**
	 * Actually emits data for anyone who is supposed to listen.
	 */
	private synchronized void fireListeners()
	{
		CommandListener l;

		// This runs under the instance lock, so add and remove wait until every listener has
		// finished. Each listener receives the check box itself.
		for (int i = 0; i < listeners.size(); i++)
		{
			l = (CommandListener)listeners.elementAt(i);
			try
			{
				l.handle(this);
			}
			catch(Exception e)
			{
				ErrorReporter.report(e, getClass(), "Components/CVSCheckBox - eventPerformed");
			}
		}
	}

	/**
	 * GUI has been clicked by the user (or programmatically), start handling.
	 */
	final void onActionEvent(ActionEvent e)
	{
		// Callback.
		fireListeners();
	}

	/**
	 * Common setter for setting multiple GUI sizes on the command.
	 */
	public void setFixedSize(Dimension d)
	{
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	/** Description. */
	@Override
	public String toString()
	{
		// Returns the constructor label; a later setText does not change it.
		return label;
	}
}
