/*
 * Swing action, bound to Escape in the range panel's fields, that clears the owner's filter and
 * then hides its popup.
 */
package CVS.filter.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ClearFilterAction extends AbstractAction {
    final RangeFilterPanel owner;

    ClearFilterAction( RangeFilterPanel owner ) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        owner.filter.clearFilter();
        owner.hideMenu();
    }
}
