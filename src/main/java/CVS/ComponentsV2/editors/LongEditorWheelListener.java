/*
 * Steps a LongEditor with the mouse wheel while it is enabled: positive rotation decreases the
 * value and zero or negative rotation increases it, one step per event.
 */
package CVS.ComponentsV2.editors;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

class LongEditorWheelListener implements MouseWheelListener
{
	final LongEditor owner;

	LongEditorWheelListener(LongEditor owner0)
	{
		super();
		Objects.requireNonNull(owner0);
		owner = owner0;
	}

	public void mouseWheelMoved(MouseWheelEvent event)
	{
		if (owner.isEnabled()) {
			if (event.getWheelRotation() > 0) {
				owner.decreaseValue();
			} else {
				owner.increaseValue();
			}
		}
	}

}
