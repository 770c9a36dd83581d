/*
 * Focus policy that accepts only text fields inside the owning range panel, so focus traversal
 * skips buttons and every other component.
 */
package CVS.filter.ui;

import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class FilterFocusPolicy extends DefaultFocusTraversalPolicy {
    final RangeFilterPanel owner;

    FilterFocusPolicy( RangeFilterPanel owner ) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected boolean accept( Component c ) {
        return ( c instanceof JTextField && SwingUtilities.isDescendingFrom(c, owner) );
    }
}
