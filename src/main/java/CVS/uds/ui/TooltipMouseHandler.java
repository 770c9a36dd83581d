package CVS.uds.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Hides the templates tooltip when the mouse leaves it, unless it went back onto a list row.
 */
class TooltipMouseHandler extends MouseAdapter {

	final FavouriteTemplatesList owner;

	TooltipMouseHandler(FavouriteTemplatesList owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.hideTooltipIfIdle();
	}
}
