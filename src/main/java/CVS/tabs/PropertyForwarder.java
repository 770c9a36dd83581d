package CVS.tabs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Passes property change events along to the tabbed pane.
 */
class PropertyForwarder implements PropertyChangeListener
{
	// Target for forwarding.
	final ScrollableTabbedPane target;

	/**
	 * Ctor.
	 * @param  target   What gets the forwarded events.
	 */
	PropertyForwarder(ScrollableTabbedPane target)
	{
		// Check.
		Objects.requireNonNull(target);

		// Copy.
		this.target = target;
	}

	/**
	 * Every property change goes straight to the target. The constructor rejects a null target.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		target.stateChanged(e);
	}
}
