package CVS.q.q.depthofmarket;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the commands of the ladder's popup menu to its table.
 */
class InvalidConditionsMessage implements ActionListener {
	final DomTable owner;

	InvalidConditionsMessage(DomTable owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command != null) owner.handleMenuCommand(command);
	}
}
