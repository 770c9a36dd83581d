/*
 * Limits focus traversal inside a range editor to PaddedBorderPanel components, such as its two
 * text fields, so Tab moves between them rather than through the reset button and label.
 */
package ui.filter.popup;

import CVS.G.f.b.b.menu.PaddedBorderPanel;

import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.util.Objects;

class FilterFocusPolicy extends DefaultFocusTraversalPolicy {
    final RangeFilterEditor owner;

    FilterFocusPolicy(RangeFilterEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected boolean accept(Component aComponent) {
        return aComponent instanceof PaddedBorderPanel;
    }
}
