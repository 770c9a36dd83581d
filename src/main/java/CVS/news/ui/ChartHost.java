package CVS.news.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the popup menu of a news body pane on the platform's popup trigger.
 */
class ChartHost extends MouseAdapter {
    final NewsBodyPane pane;

    ChartHost(NewsBodyPane pane) {
        this.pane = pane;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopupIfTriggered(e);
    }

    private void showPopupIfTriggered(MouseEvent e) {
        if (e.isPopupTrigger()) {
            pane.showPopup(e.getX(), e.getY());
        }
    }
}
