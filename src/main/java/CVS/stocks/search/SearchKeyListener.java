/*
 * Schedules the panel's debounced search for each typed key, skipping action keys and Enter, which
 * the separate Enter listener handles through onTextAction.
 */
package CVS.stocks.search;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class SearchKeyListener extends KeyListenerAdapter {
    final StocksLookupPanel panel;

    SearchKeyListener(StocksLookupPanel panel) {
        this.panel = Objects.requireNonNull(panel);;
    }

    @Override
    public void handleTyped(final KeyEvent e) {
        if (e.isActionKey() || e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n') {
            return;
        }

        panel.searchDebouncer.schedule();
    }
}
