package CVS.q.v.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Shows the search button while the pointer is over the text field; clicks go to
 * ButtonClickListener.
 */
class FieldHoverListener extends MouseAdapter {

    final ParameterField owner;

    FieldHoverListener(ParameterField owner) {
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
