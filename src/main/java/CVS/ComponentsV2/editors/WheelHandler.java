package CVS.ComponentsV2.editors;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/**
 * Mouse wheel listener for integer editor. Handles wheel events
 * to trigger increment/decrement operations.
 */
class WheelHandler implements MouseWheelListener
{
    /**
     * Reference to the owning integer editor.
     */
    final IntegerEditor owner;

    WheelHandler(IntegerEditor owner)
    {
	this.owner = Objects.requireNonNull(owner);
    }

    /**
     * When the editor is enabled, handles mouse wheel movement:
     * - Positive rotation (down): calls owner.decreaseByWheel()
     * - Otherwise (up): calls owner.increaseByWheel()
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
	if (this.owner.isEnabled())
	{
	    // Positive rotation decreases; zero or negative
	    // increases. A disabled editor ignores the wheel.
	    if (e.getWheelRotation() > 0)
	    {
		this.owner.decreaseByWheel();
	    }
	    else
	    {
		this.owner.increaseByWheel();
	    }
	}
    }
}
