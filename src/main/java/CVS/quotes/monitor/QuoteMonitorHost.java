/*
 * Interface the quote menu uses to locate a clicked cell and show a popup.
 */
package CVS.quotes.monitor;

import java.awt.Point;

import javax.swing.JPopupMenu;

public interface QuoteMonitorHost {
	CellHitInfo findCellAt(Point point);

	void showPopupMenu(JPopupMenu popupMenu);
}
