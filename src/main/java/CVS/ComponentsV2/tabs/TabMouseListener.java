package CVS.ComponentsV2.tabs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Double-click on the tab list of a TabSelectWindow activates the tab clicked.
 */
class TabMouseListener extends MouseAdapter {
    final TabSelectWindow owner;

    TabMouseListener(final TabSelectWindow owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        if (e.getClickCount() == 2) {
            owner.activateSelectedTab();
        }
    }
}
