package CVS.ComponentsV2.editors;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/**
 * The mouse wheel steps a DateTextField: a positive rotation steps it down, any other up.
 */
class DateWheelListener implements MouseWheelListener
{
	final DateTextField owner;

	DateWheelListener(DateTextField owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if (!owner.isEnabled())
		{
			return;
		}
		if (e.getWheelRotation() > 0)
		{
			owner.stepDown();
		}
		else
		{
			owner.stepUp();
		}
	}
}
