package CVS.positions.monitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes only the Swing event's action command string on to the toolbar lock.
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
				controller.toolBarLock.actionPerformed(e.getActionCommand());
		}
}
