package CVS.blotter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Turns the choice of a blotter popup menu item into a preference event of its action command.
 */
class PopupActionListener implements ActionListener
{
	final TablePopupMenu owner;

	PopupActionListener(TablePopupMenu owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.fireEvent(e.getActionCommand());
	}
}
