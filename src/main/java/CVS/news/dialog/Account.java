package CVS.news.dialog;

import CVS.news2.CardOpenListener;
import CVS.quotes.AbstractDataset;

/**
 * Registered by a NewsDialog on the card table it was opened from: a story handed on by that
 * table reloads the dialog's body when it is the story the dialog shows.
 */
class Account implements CardOpenListener {
    private final NewsDialog owner;

    Account(NewsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCardEvent(AbstractDataset news) {
        owner.onNewsUpdated(news);
    }
}
