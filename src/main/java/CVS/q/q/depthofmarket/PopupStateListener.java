/*
 * Clears the table's popupShowing flag whenever its popup menu closes, whether the menu is
 * cancelled or simply hidden; opening the menu does not change the flag.
 */
package CVS.q.q.depthofmarket;

import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupStateListener implements PopupMenuListener {

    final DomTable table;


    PopupStateListener(DomTable domTable) {

        Objects.requireNonNull(domTable);
        table = domTable;

    }
    
    @Override
    public void popupMenuCanceled(final PopupMenuEvent e) {
        table.popupShowing = false;
    }

    @Override
    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
        table.popupShowing = false;
    }

    @Override
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        // do nothing
    }

}
