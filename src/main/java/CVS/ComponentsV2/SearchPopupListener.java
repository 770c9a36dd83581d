package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Sizes the searchable combo's list when it opens, and clears the editor's selection when it
 * closes.
 */
class SearchPopupListener implements PopupMenuListener {
    final SearchableComboBox combo;

    SearchPopupListener(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        this.combo.onPopupWillBecomeVisible(e);
    }

    @Override
    public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
        this.combo.onPopupInvisible();
    }

    @Override
    public void popupMenuCanceled(final PopupMenuEvent e) {
    }
}
