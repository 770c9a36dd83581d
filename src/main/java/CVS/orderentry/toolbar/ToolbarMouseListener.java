package CVS.orderentry.toolbar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Offers the quick entry bar's context menu; the toolbar shows it for the right button only.
 */
class ToolbarMouseListener extends MouseAdapter
{
    final OrderEntryToolbar toolbar;

    ToolbarMouseListener(OrderEntryToolbar toolbar) {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        toolbar.showPopupMenu(e);
    }
}
