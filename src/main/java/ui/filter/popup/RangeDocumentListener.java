/*
 * Forwards every insert, remove and attribute change in either range field to
 * RangeFilterEditor.updateValue, so each edit reports both field texts to the callback; the owner
 * must not be null.
 */
package ui.filter.popup;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RangeDocumentListener implements DocumentListener {
    final RangeFilterEditor owner;

    RangeDocumentListener(RangeFilterEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void insertUpdate(DocumentEvent aDocumentEvent) {
        owner.updateValue();
    }

    @Override
    public void removeUpdate(DocumentEvent aDocumentEvent) {
        owner.updateValue();
    }

    @Override
    public void changedUpdate(DocumentEvent aDocumentEvent) {
        owner.updateValue();
    }
}
