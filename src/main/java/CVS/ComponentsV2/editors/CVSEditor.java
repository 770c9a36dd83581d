package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Component;

/**
 * Base type of editor
 *
 *
 */
public class CVSEditor extends TransparentPanel
{
	/**
	 * Identification
	 */
	private String name;
	/**
	 * Listeners
	 */
	private ObjectList listeners;
	/**
	 * Dispose flag
	 */
	private boolean disposed;
	/**
	 * Handler
	 */
	private OwnerActionListener listener;

	/**
	 * CTOR
	 *
	 * @param name Identification.
	 */
	public CVSEditor(String name)
	{

		// identity
		this.name = name;

		// lifecycle
		disposed = false;
		listener = new OwnerActionListener(this);

		// ready triggered listeners
		listeners = new ObjectList(1);

		// The editor name is passed to every listener as the action command.
		moveBy(100, 20);
	}

	/**
	 * Cleanup
	 */
	@Override
	public void dispose()
	{
		// A second dispose call does nothing.
		if (disposed)
			return;

		disposed = true;

		// remove listeners
		listeners.release();
	}

	/**
	 * Accessor
	 *
	 * @return name.
	 */
	public String getEditorName()
	{
		return name;
	}

	/**
	 * Dispose state.
	 *
	 * @return T if dispose was called previously.
	 */
	@Override
	public boolean canClose()
	{
		// This is true only after dispose has run. Subclasses use it as their dispose guard.
		return disposed;
	}

	protected StringActionListener getActionListener()
	{
		return listener;
	}

	/**
	 * Editing has caused a value change.
	 */
	protected void onAction(String command)
	{
	}

	/**
	 * Add a listener.
	 *
	 * @param listener target.
	 */
	public void addListener(StringActionListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener target.
	 */
	public void removeListener(StringActionListener listener)
	{
		listeners.removeIdentity(listener);
	}

	protected void fireActions()
	{
		// broadcast
		for (int i = 0; i < listeners.size(); i++)
		{
			// Each listener's failure is reported on its own, so the rest still receive the
			// action.
			StringActionListener target = (StringActionListener) listeners.get(i);
			try
			{
				target.actionPerformed(name);
			}
			catch (Exception e)
			{
				ErrorReporter.report(e, getClass(), "ComponentsV2/Editors/CVSEditor - actionPerformed" + name);
			}
		}
	}

	public void fire()
	{
		fireActions();
	}

	/**
	 * Apply the enabled state to all children too
	 */
	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);

		// This reaches direct children only, not components nested inside them.
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++)
			c[i].setEnabled(b);
	}

	@Override
	public boolean isFocusable()
	{
		// Subclasses that wrap a focusable field override this to delegate to it.
		return false;
	}

	public void reset()
	{
	}

	public void setDecoration(Overlay titleBorder)
	{
	}
}
