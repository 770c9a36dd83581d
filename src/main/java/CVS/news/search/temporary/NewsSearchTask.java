package CVS.news.search.temporary;

import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardModel;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Runs a search of the temporary news window: the result pane is set up first, the card model is
 * built in the background, and the table is filled from it at the end.
 */
class NewsSearchTask extends LargeOperation {
    final SearchTemporaryNewsWindow owner;
    final CardDescriptor searchCard;

    NewsSearchTask(SearchTemporaryNewsWindow owner, CardDescriptor searchCard) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.searchCard = searchCard;
    }

    @Override
    public void prepare() {
        owner.createTable();
    }

    @Override
    public void doWork() {
        owner.currentCard = new CardModel(searchCard);
    }

    @Override
    public void complete() {
        owner.updateTableWithNews(searchCard);
    }
}
