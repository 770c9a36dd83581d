package CVS.ComponentsV2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A click in the searchable combo's editor selects its text and opens the list.
 */
class SearchMouseListener extends MouseAdapter {
    final SearchableComboBox combo;

    SearchMouseListener(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        this.combo.onEditorClicked(e);
    }
}
