package CVS.positions.monitor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse listener of the top panel: moving from the table into the top panel hides any cell
 * tooltip still shown.
 */
class ContentMouseListener extends MouseAdapter
// ---------------------------------------------
{
		final OpmContentPane controller;

		ContentMouseListener(OpmContentPane controller) {
				Objects.requireNonNull(controller);
				this.controller = controller;
		}

		@Override
		public void mouseEntered(MouseEvent e)
// ------------------------------------
		{
				controller.hideTooltips();
		}
}
