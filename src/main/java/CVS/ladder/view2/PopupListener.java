/*
 * Clears the table's popupShown flag whenever its popup menu closes.
 */
package CVS.ladder.view2;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupListener implements PopupMenuListener {

    final PriceLadderTable table;

    PopupListener(PriceLadderTable ladderTable) {
	super();
	this.table = java.util.Objects.requireNonNull(ladderTable);
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent event) {
	// The flag is cleared on cancel as well as on hide; a popup becoming visible leaves the flag
	// as it is.
	table.popupShown = false;
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
	table.popupShown = false;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {

    }
}
