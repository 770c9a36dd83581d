package CVS.positions.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes only the Swing event's action command string on to the filter bar ("Open Manager" opens
 * the filter manager).
 */
class CommandListener implements ActionListener
// ---------------------------------------------
{
		final OpmContentPane controller;

		CommandListener(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void actionPerformed(ActionEvent e)
// ----------------------------------------
		{
				controller.filterField.actionPerformed(e.getActionCommand());
		}
}
