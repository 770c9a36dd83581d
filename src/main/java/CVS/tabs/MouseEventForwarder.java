package CVS.tabs;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Internal events listener for the tabbed pane.  Just passes along everything.
 */
class MouseEventForwarder extends MouseListenerAdapter
{
	// Target for forwarding.
	final ScrollableTabbedPane target;

	/**
	 * Ctor.
	 * @param  target   What gets the forwarded events.
	 */
	MouseEventForwarder(ScrollableTabbedPane target)
	{
		//check
		Objects.requireNonNull(target);

		// Copy.
		this.target = target;
	}

	/**
	 * Each mouse event goes to the target method of the same kind with the 2 suffix. The target is
	 * never null, because the constructor rejects null.
	 */
	@Override
	public void handleClicked(MouseEvent e)
	{
		target.mouseClicked2(e);
	}

	@Override
	public void handleEntered(MouseEvent e)
	{
		target.mouseEntered2(e);
	}

	@Override
	public void handleExited(MouseEvent e)
	{
		target.mouseExited2(e);
	}

	@Override
	public void handlePressed(MouseEvent e)
	{
		target.mousePressed2(e);
	}

	@Override
	public void handleReleased(MouseEvent e)
	{
		target.mouseReleased2(e);
	}
}
