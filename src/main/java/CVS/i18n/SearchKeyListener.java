/*
 * Re-runs the dialog's search on every key release in the search field, so results follow the
 * typed text.
 */
package CVS.i18n;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class SearchKeyListener extends KeyListenerAdapter {
    final SearchEntryDialog dialog;

    SearchKeyListener(SearchEntryDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void handleReleased(KeyEvent e) {
        dialog.onAction("Search");
    }
}
