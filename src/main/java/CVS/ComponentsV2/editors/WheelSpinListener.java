/*
 * Maps mouse wheel movement on a NumberEditor to value steps: a positive rotation decreases, any
 * other rotation, including zero, increases, and nothing happens while the editor is disabled.
 */
package CVS.ComponentsV2.editors;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

class WheelSpinListener implements MouseWheelListener {
	final NumberEditor target;

	WheelSpinListener(NumberEditor numberEditor) {
		Objects.requireNonNull(numberEditor);
		this.target = numberEditor;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent mouseWheelEvent)
	{
		if (target.isEnabled())
		{
			if (mouseWheelEvent.getWheelRotation() > 0)
			{
				target.decreaseValue();
			}
			else
			{
				target.increaseValue();
			}
		}
	}
}
