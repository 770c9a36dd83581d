/*
 * Turns a left mouse press on the panel's tab strip into a tab selection, using the tab index
 * found at the press coordinates.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.tabs.MousePressHandler;

import java.awt.event.MouseEvent;
import java.util.Objects;

class RowClickListener implements MousePressHandler {

    final QuoteTablePanel model;

    RowClickListener(QuoteTablePanel model) {
        Objects.requireNonNull(model);
        this.model = model;
    }

    @Override
    public void onMousePress(java.awt.event.MouseEvent e) {
        if (e.getButton() == e.BUTTON1) // only the left button selects a tab
            {
            int rowno = model.tabs.tabIndexAt(e.getX(), e.getY());
            // A negative index means the press landed on no tab, so the selection stays unchanged.
            if (rowno >= 0) {
                model.selectTab(rowno);
            }
        }
    }

}
