package CVS.news.search.temporary;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Key listener of the search combo of the temporary news window. The key is handled once
 * released, so the editor already holds the typed text.
 */
class DrawerListener extends KeyAdapter {
    final SearchTemporaryNewsWindow owner;

    DrawerListener(SearchTemporaryNewsWindow owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        owner.handleKeyboardEvent(e);
    }
}
