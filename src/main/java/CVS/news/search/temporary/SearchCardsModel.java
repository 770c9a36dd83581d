/*
 * Tracks the search-type cards, keeps one card model per news category and fans news events out to
 * the tracked cards. Each accepted card starts a pass that schedules a CategoryModelTask for any
 * category without a model. Each task stores its model in categoryModels and attaches the shared
 * newsListener to it. release frees the card list and every stored category model, then clears the
 * map.
 */
package CVS.news.search.temporary;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.ExchangesData;
import CVS.news.search.common.CardsSource;
import CVS.news2.ColumnHeader;
import CVS.q.s.a.cards.CardModel;
import CVS.news.ui.NewsGroup;
import CVS.quotes.AbstractDataset;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SearchCardsModel extends LifecycleObject implements CardsSource {
	
	@Override
	public void release() {
		
		// Returns early once released, so repeated calls do not release the cards or the category
		// models a second time.
		if( isReleased2() ) return;
		cards.release();
		 // Releasing and clearing happen inside one lock on the map, so other code that locks the
		 // same map never sees a half-cleared state.
		 synchronized( categoryModels ) {
			for( final CardModel m : (Collection<CardModel>)categoryModels.values() ) m.release();
			categoryModels.clear();
		 }
		super.release();
	}
	
	/**
	 * One listener instance is shared by every category model; CategoryModelTask attaches it after
	 * storing each model.
	 */
	CardsListener newsListener = new CardsListener( SearchCardsModel.this );
	
	void handleNewsReceived( final AbstractDataset p_news ) {
		
		try {
			// Delivery runs under the list's lock. If one card throws, the cards after it do not
			// get this news, and the error is reported rather than passed to the caller.
			synchronized( cards ) {
				for( final ColumnHeader card : (Iterable<ColumnHeader>)cards ) card.onNewsReceived( p_news );
			}
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCardsModel.handleNewsReceived() - for news " + p_news ); //$NON-NLS-1$
		}
	}
	
	void handleNewsUpdated( final AbstractDataset p_news ) {
		
		try {
			synchronized( cards ) {
				for( final ColumnHeader card : (Iterable<ColumnHeader>)cards ) card.onNewsUpdated( p_news );
			}
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCardsModel.handleNewsUpdated() - for news " + p_news ); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see CVS.news.search.common.CardsSource#cardBuilt(CVS.news.search.common.ColumnHeader)
	 */
	@Override
	public void cardBuilt( final ColumnHeader p_cv ) {

		if( p_cv == null ) return;
		try {
			// Only cards whose descriptor has the Search type are tracked; all others are ignored.
			// Every accepted card triggers a category pass, but categories that already have a
			// model are skipped.
			if( p_cv.getDescriptor().getSearchType().equals( NewsGroup.Search ) ) {
				cards.add( p_cv );
				registerCategoryListeners();
			}
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCardsModel.cardBuilt() - for card " + p_cv ); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see CVS.news.search.common.CardsSource#cardRemoved(CVS.news.search.common.ColumnHeader)
	 */
	@Override
	public void cardRemoved( final ColumnHeader p_cv ) {

		if( p_cv == null ) return;
		try {
			// Mirrors cardBuilt: only Search-type cards are removed. Category models stay in place
			// until release.
			if( p_cv.getDescriptor().getSearchType().equals( NewsGroup.Search ) ) cards.removeIdentity( p_cv );
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCardsModel.cardRemoved() - for card " + p_cv ); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		final StringBuilder sb = new StringBuilder();
		try {
			sb.append( "SearchCardsModel [searchCards=" ); //$NON-NLS-1$
			sb.append( cards );
			sb.append( ", " ); //$NON-NLS-1$
			sb.append( categoryModels );
			sb.append( "]" ); //$NON-NLS-1$
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCardsModel.toString() - " ); //$NON-NLS-1$
		}
		return sb.toString();
	}

	private void registerCategoryListeners() {

		for( final String category : (Iterable<String>)ExchangesData.getInstance().getNewsCategories() ) {
			try {
				// Errors are caught per category, so one failing category does not stop the others
				// from being scheduled.
				if( categoryModels.containsKey( category ) ) continue;
				registerCategory( category );				
			} catch( final Throwable ex ) {
				
				ErrorReporter.report( ex, getClass(), "SearchCardsModel.registerCategoryListeners() - for category " + category ); //$NON-NLS-1$
			}
		}
	}

	private void registerCategory( final String p_category ) {
		
		final CategoryModelTask task = new CategoryModelTask( this, p_category );
		// The task runs through the context that ContextRegistry returns under this name. The
		// category appears in categoryModels only after that task has executed.
		ContextRegistry.getOrCreateInstance().getContext( "Retrieving Category Model" ).execute( task );
	}

	private ObjectList cards = new ObjectList();
	/**
	 * Maps each category name to its CardModel. CategoryModelTask fills it and release empties it.
	 */
	Map categoryModels = new HashMap();
}
