package CVS.uds.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handling of the templates list: clicks select or star a template, moves show its
 * tooltip, and leaving the list hides the tooltip unless the mouse went onto it.
 */
class ListMouseHandler extends MouseAdapter {

	final FavouriteTemplatesList owner;

	ListMouseHandler(FavouriteTemplatesList owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		owner.handleClick(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		owner.handleHover(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		owner.hideTooltipIfIdle();
	}
}
