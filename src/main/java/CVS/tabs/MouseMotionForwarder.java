package CVS.tabs;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

/**
 * Passes mouse motion events along to the tabbed pane.
 */
class MouseMotionForwarder implements MouseMotionListener
{
	// Target for forwarding.
	final ScrollableTabbedPane target;

	/**
	 * Ctor.
	 * @param  target   What gets the forwarded events.
	 */
	MouseMotionForwarder(ScrollableTabbedPane target)
	{
		// Check.
		Objects.requireNonNull(target);

		// Copy.
		this.target = target;
	}

	/**
	 * Both motion events go to the target's methods of the same name. The constructor rejects a
	 * null target.
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		target.mouseDragged(e);
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		target.mouseMoved(e);
	}
}
