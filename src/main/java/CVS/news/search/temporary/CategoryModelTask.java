/*
 * Builds the card model for one news category as a task and registers it with the owning
 * search-cards model. The model is stored under the category name in the owner's map, and the
 * owner's shared news listener is then attached to it.
 */
package CVS.news.search.temporary;

import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.q.s.a.cards.CardModel;
import CVS.news.ui.NewsGroup;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class CategoryModelTask extends RunnableTask {
	
	final String category;
	final SearchCardsModel owner;
	
	CategoryModelTask( final SearchCardsModel p_owner, final String p_category ) {
		
		super();
		category = p_category;
		    owner = p_owner;
	}

	/* (non-Javadoc)
	 * @see CVS.util.RunnableTask#execute()
	 */
	@Override
	protected void execute() {
		
		try {
			
			final CardDescriptor d = new CardDescriptorBuilder( category, NewsGroup.Category ).build();
						
			final CardModel category_model = new CardModel( d );
			// If the builder or the CardModel constructor throws, nothing is stored, so a later
			// registration pass tries this category again. If only the listener call fails, the
			// model stays in the map without a listener.
			owner.categoryModels.put( category, category_model );
			category_model.addCustomListener( owner.newsListener );
		} catch( final Throwable ex ) {
			
			ErrorReporter.report( ex, getClass(), "SearchCardsModel.addMissingCategoryListener(...).new CVSRunnable() {...}.execute() - " ); //$NON-NLS-1$
		}
	}
}
