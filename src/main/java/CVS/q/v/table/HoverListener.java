package CVS.q.v.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Shows the owner's search button while the pointer is inside and hides it on exit.
 */
class HoverListener extends MouseAdapter {
    final ReferenceField owner;

    HoverListener(ReferenceField owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
        owner.showSearchButton();
    }

    @Override
    public void mouseExited(MouseEvent evt) {
        owner.hideSearchButton();
    }
}
