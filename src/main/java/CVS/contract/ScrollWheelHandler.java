/*
 * Mouse-wheel listener that steps an enabled PriceEditor: a negative (upward) rotation calls
 * increaseValue, and any other rotation, including zero, calls decreaseValue.
 */
package CVS.contract;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/** Alters edit field's value with mouse-wheel. */
class ScrollWheelHandler implements MouseWheelListener
{
	final PriceEditor owner;

	ScrollWheelHandler(PriceEditor owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if (owner.isEnabled())
		{
			if (e.getWheelRotation() < 0)
				owner.increaseValue();
			else 
			{
				owner.decreaseValue();
			}
		}
	}
}
