package trade.blotter.hover;

import CVS.mimevo2.TooltipWindow;

import java.awt.Dimension;
import java.awt.Point;

/**
 *	Show additional information about the cell at the mouse location.
 *
 */

public class CellTooltip {
	private TooltipWindow tooltip = new TooltipWindow();

	/**
	 * Position the tooltip window.
	 * @param hit the position to display at
	 */
	public void placeTooltip(CellHit hit) {
		// hit.cell must not be null; onHover ensures this through shouldShow. When several cell
		// checks match, the later check sets the message. If none match, the message stays empty.
		String message = "";
		String name = hit.cell.getContract().getName();
		if (hit.model.isBidPriceCell(hit.row, hit.column)) {
			message = "Ask for: " + name;
		}
		if (hit.model.isBidSizeCell(hit.row, hit.column)) {
			message = "Bid for: " + name;
		}
		if (hit.model.isAskPriceCell(hit.row, hit.column)) {
			message = "Last for: " + name;
		}
		if (hit.model.isAskSizeCell(hit.row, hit.column)) {
			message = "Volume for: " + name;
		}
		// This is the window size before the new message is set and packed.
		Dimension sz = tooltip.getSize();
		Point pt = new Point(hit.screenPoint.x + 15, hit.screenPoint.y + 15);
		// If the window would pass the viewport's right edge, it flips to the left of the pointer.
		// This happens only when the cell's left edge minus the window width stays inside the
		// top-level window. Example: pointer x 500, width 200, viewport x 100, view width 550
		// gives 715 > 650, so x becomes 305.
		if (pt.x + sz.width > hit.viewportOrigin.x + hit.viewRect.width) {
			if (hit.cellScreenRect.x - sz.width >= hit.topLevelBounds.x) {
				pt.x = pt.x - sz.width - 10;
			}
		}
		// The bottom is clamped to the top-level window's bottom edge.
		if (pt.y + sz.height > hit.topLevelBounds.y + hit.topLevelBounds.height) {
			pt.y = hit.topLevelBounds.y + hit.topLevelBounds.height - sz.height;
		}
		tooltip.setLocation(pt);
		tooltip.setMessage(message);
		tooltip.validate();
		tooltip.pack();
	}

	/**
	 * Determine from the current mouse position if a tooltip should be displayed.
	 * @param hit the information to use
	 */
	public void onHover(CellHit hit) {
		if (!shouldShow(hit)) {
			hide();
		}
		else if (hit.row >= 0 && hit.column >= 0) {
			placeTooltip(hit);
			tooltip.setVisible(true);
		}
		else {
			hide();
		}
	}

	/**
	 * Disable the tooltip.
	 */
	public synchronized void hide() {
		tooltip.setVisible(false);
	}

	private boolean shouldShow(CellHit hit) {
		if (hit == null || hit.cell == null || hit.model.isLabelCell(hit.row, hit.column)) {
			return false;
		}
		return true;
	}

}
