package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filters the searchable combo's items each time a character is typed in or removed from its
 * editor.
 */
class SearchDocumentListener implements DocumentListener {
    final SearchableComboBox combo;

    SearchDocumentListener(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    public void insertUpdate(final DocumentEvent e) {
        this.combo.onInsert(e);
    }

    @Override
    public void removeUpdate(final DocumentEvent e) {
        this.combo.onRemove(e);
    }

    @Override
    public void changedUpdate(final DocumentEvent e) {
        // attribute changes do not change the text
    }
}
