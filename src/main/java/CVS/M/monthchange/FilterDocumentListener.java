/*
 * Forwards every insert, remove and attribute change in the filter field's document to its
 * TreeFilter, so the tree is refiltered after each edit.
 */
package CVS.M.monthchange;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The filter document listener.
 */
class FilterDocumentListener implements DocumentListener {

    final TreeFilter owner;

    FilterDocumentListener(TreeFilter owner) {
        super();
        // A null owner is rejected at construction so that no later document event can fail on it.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.applyFilter();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.applyFilter();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.applyFilter();
    }
}
