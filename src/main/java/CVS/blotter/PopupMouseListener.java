package CVS.blotter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Shows the blotter table's popup menu on the platform's popup trigger (press or release).
 */
class PopupMouseListener extends MouseAdapter
{
	final TablePopupMenu owner;

	PopupMouseListener(TablePopupMenu owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		showIfTrigger(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		showIfTrigger(e);
	}

	private void showIfTrigger(MouseEvent e)
	{
		if(e.isPopupTrigger() && owner.showPopupAt(e.getX(), e.getY()))
			e.consume();
	}
}
