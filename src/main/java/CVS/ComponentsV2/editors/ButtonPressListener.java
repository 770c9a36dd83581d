package CVS.ComponentsV2.editors;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Starts the editor's step repeat when its increase or decrease button is pressed and stops it on
 * release.
 */
class ButtonPressListener extends MouseAdapter
{
	final AbstractIncreaseDecreaseEditor owner;

	ButtonPressListener(AbstractIncreaseDecreaseEditor owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		owner.onButtonPressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		owner.onMouseReleased(e);
	}
}
