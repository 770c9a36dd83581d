/*
 * Key listener that passes every key press from a card to NewsCard.handleKey. A null card is
 * rejected at construction.
 */
package CVS.news2;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class CardKeyHandler extends KeyListenerAdapter {
    final NewsCard card;

    CardKeyHandler(NewsCard card) {
        super();
        Objects.requireNonNull(card);
        this.card = card;
    }

    @Override
    public void handlePressed(KeyEvent ke) {
        card.handleKey(ke);
    }

}
