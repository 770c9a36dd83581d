package CVS.tabs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Forwards the clicks on a listenable check box to it, which tells its listeners.
 */
class Account implements ActionListener
{
	final ListenableCheckBox owner;

	Account(ListenableCheckBox owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.onActionEvent(e);
	}
}
