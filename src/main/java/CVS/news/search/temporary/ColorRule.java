package CVS.news.search.temporary;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Key listener of the search field of the news search window. The key is handled once released,
 * so the field already holds the typed text.
 */
class ColorRule extends KeyAdapter {
    final SearchNewsWindow owner;

    ColorRule(SearchNewsWindow owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        owner.handleKeyTyped(e);
    }
}
