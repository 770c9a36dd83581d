package CVS.news.search.temporary;

import CVS.news2.CardLifecycleListener;
import CVS.quotes.AbstractDataset;

/**
 * Listens to the category models of a SearchCardsModel and passes their news on to it, which hands
 * it to the search cards.
 */
class CardsListener implements CardLifecycleListener {

	final SearchCardsModel owner;

	CardsListener( final SearchCardsModel p_owner ) {

		owner = p_owner;
	}

	@Override
	public void onOpened( final AbstractDataset p_news ) {

		owner.handleNewsReceived( p_news );
	}

	@Override
	public void onRemoved( final AbstractDataset p_news ) {

		owner.handleNewsUpdated( p_news );
	}
}
