package CVS.G.condition.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A double click on a saved filter in the manager's list opens it for editing, as the Edit button
 * does.
 */
class ListMouseListener extends MouseAdapter {

    final FilterManagerPanel panel;

    ListMouseListener(FilterManagerPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2 && panel.filterList.getSelectedIndex() >= 0) {
            panel.actionPerformed("edit action");
        }
    }
}
