package CVS.q.v.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Detects hover/click over the reference field.
 */
class HoverClickListener extends MouseAdapter {
    final ReferenceField owner;

    HoverClickListener(ReferenceField owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * The button is hidden before the search runs, so every click leaves it hidden.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        owner.hideSearchButton();
        owner.search();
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
