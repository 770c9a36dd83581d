package CVS.news.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Hide item of a news body pane's popup: tells the pane's listeners (event 0), which move the
 * splitter divider so the body is hidden.
 */
class OrderHelper implements ActionListener {
    final NewsBodyPane pane;

    OrderHelper(NewsBodyPane pane) {
        this.pane = pane;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        pane.notifyListeners(0, null);
    }
}
