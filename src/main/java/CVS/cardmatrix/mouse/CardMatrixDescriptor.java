package CVS.cardmatrix.mouse;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.news.ui.NewsGroup;
import CVS.news2.ColumnHeader;
import CVS.news2.NewsCard;
import CVS.q.s.a.cards.CardDescriptor;
import CVS.q.s.a.cards.CardDescriptorBuilder;
import CVS.util.ErrorReporter;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

/**
 * A CardMatrixDescriptor holds the data describing a {@link CardMatrix}: the name of its tab
 * and the descriptors of its cards, column by column.
 */
public class CardMatrixDescriptor extends LifecycleObject
{
	/*****************************************************************************************
	 * MEMBER VARIABLES
	 *****************************************************************************************/
	
	/** The name of the tab that contains the {@linkplain CardMatrix} described by this object. */
	private String name;
	
	/** One set of {@link CardDescriptor}s per column, in the order of the columns. */
	private LinkedHashSet<LinkedHashSet<CardDescriptor>> newsDescriptorsSet;

	/** Set to true when this descriptor was created from search terms. */
	private boolean fromSearch;
	
	/*****************************************************************************************
	 * CONSTRUCTORS
	 *****************************************************************************************/
	
    /** Create a descriptor from a tab name and the card descriptors of its columns.
	 * @param name 
	 * @param newsDescriptorsSet */
    public CardMatrixDescriptor(String name, LinkedHashSet<LinkedHashSet<CardDescriptor>> newsDescriptorsSet)
    {
	    // A null name leaves both fields unset. A null set leaves only that field unset. Either
	    // case is reported, not thrown.
	    try
	    {
    	    this.name   = Objects.requireNonNull(name);
            this.newsDescriptorsSet = Objects.requireNonNull(newsDescriptorsSet);
	    }
	    catch (Throwable t) {
	    	ErrorReporter.report(t, getClass(), "CardMatrixDescriptor.CardMatrixDescriptor() - ");
	    }
	}

    /** Create a {@link CardMatrixDescriptor} from the columns of cards of a card model */
	public static CardMatrixDescriptor fromCardModel(String tabName, LinkedHashSet<LinkedHashMap<String, NewsCard>> cardsModel) 
	{
	    // Returns null when the conversion fails, instead of throwing.
	    try
	    {
            // convert the input set to card descriptors
            LinkedHashSet<LinkedHashSet<CardDescriptor>> newsDescriptorsSet = convertCardModels(cardsModel);
            
            return new CardMatrixDescriptor(tabName, newsDescriptorsSet);
	    }
	    catch (Throwable t) {
	    	ErrorReporter.report(t, CardMatrixDescriptor.class, "CardMatrixDescriptor.fromCardModel() - for tabname: " + tabName);
	    	return null;
	    }
	}
	
	/** Create a {@link CardMatrixDescriptor} with a single column from a list of search terms; a term that is a
	 * known news category gives a category card, any other term a search card */
	public static CardMatrixDescriptor fromSearchTerms(String tabName, ObjectListView<String> searchTerms) 
	{
		LinkedHashSet<LinkedHashSet<CardDescriptor>> newsDescriptorsSet = new LinkedHashSet<>();
		
		// A term counts as a category when the category list holds an equal string. Any other term
		// becomes a search card.
		ObjectListView<String> allCategories = ExchangesData.getInstance().getNewsCategories();
		LinkedHashSet<CardDescriptor> set = new LinkedHashSet<>();
		
		for (int i=0; i<searchTerms.size(); i++)
		{
			String searchTerm = searchTerms.get(i);
			NewsGroup category_Search = allCategories.indexOfEqual(searchTerm) != -1 ? NewsGroup.Category : NewsGroup.Search;
			CardDescriptor readCardDescriptor = new CardDescriptorBuilder(searchTerm, category_Search).build();
			set.add(readCardDescriptor);
		}
		// All terms go into a single column. An empty term list still gives one empty column.
		newsDescriptorsSet.add(set);
		
		CardMatrixDescriptor cardMatrixDescriptor = new CardMatrixDescriptor(tabName, newsDescriptorsSet);
		// Marks this descriptor as built from search terms.
		cardMatrixDescriptor.setFromSearch(true);
		return cardMatrixDescriptor;
	}
	
    /*****************************************************************************************
     * Release and models conversion
     *****************************************************************************************/

	@Override
	public void release() 
	{
		if(isReleased2()) return;
		
		name = null;
		
		// Clears the same set that getNewsDescriptorsSet hands out, so a holder of that set sees
		// it empty afterwards.
		newsDescriptorsSet.clear();
		newsDescriptorsSet = null;
	    
        super.release();
	}
	    
	/** Convert each column of cards into a set of card descriptors. */
	private static LinkedHashSet<LinkedHashSet<CardDescriptor>> convertCardModels(LinkedHashSet<LinkedHashMap<String, NewsCard>> cardsModel) 
	{
		LinkedHashSet<LinkedHashSet<CardDescriptor>> newsDescriptorsModel = new LinkedHashSet<>();
		
		// Column order is kept. A column with no ColumnHeader still yields an empty set.
		for (LinkedHashMap<String, NewsCard> cardModel : cardsModel)
			newsDescriptorsModel.add(convertCardMap(cardModel));

		return newsDescriptorsModel;
	}

	/** Convert a column of cards into a set of card descriptors, keeping only the {@link ColumnHeader}s
	 * and their card table height. */
	private static LinkedHashSet<CardDescriptor> convertCardMap(LinkedHashMap<String, NewsCard> cardMap) 
	{
		LinkedHashSet<CardDescriptor> cardDescriptorSet = new LinkedHashSet<>();
		
		for (Map.Entry<String, NewsCard> cardModelEntry : cardMap.entrySet())
			// Make sure the user actually created a card
			if (cardModelEntry.getValue() instanceof ColumnHeader)
			{
				ColumnHeader cardHeader = (ColumnHeader) cardModelEntry.getValue();
				CardDescriptor readCardDescriptor = cardHeader.getDescriptor();
				int rows = cardHeader.getCardTableHeight();
				// A copy of the card's descriptor carrying the card's current table height.
				CardDescriptor readCardDescriptor2 = new CardDescriptorBuilder(readCardDescriptor).setCardTableHeight(rows).build();
				cardDescriptorSet.add(readCardDescriptor2);
			}
		
		return cardDescriptorSet;
	}

	/*****************************************************************************************
     * Getters
     *****************************************************************************************/

	public String getName() {
		return name;
	}
	
	public LinkedHashSet<LinkedHashSet<CardDescriptor>> getNewsDescriptorsSet() {
		// Returns the live set, not a copy.
		return newsDescriptorsSet; 
	}

	@Override
	public String toString() 
	{
	    StringBuilder builder = new StringBuilder();
	    
	    boolean isFirstCategory = false;

	    try {
            builder.append("CardMatrixDescriptor [name=");
    		builder.append(name);
    		builder.append(", newsDescriptorsSet=");
    		for (LinkedHashSet<CardDescriptor> columnSet : newsDescriptorsSet)
    		{
    			builder.append("\n");
    			for (CardDescriptor cardDescriptor : columnSet)
    			{
    				if (!isFirstCategory)
    					builder.append(cardDescriptor.getCategoryId() + ", ");
    				else 
    					builder.append(cardDescriptor + ", ");
    			}
    		}
    		
    		builder.append("]");
	    }
	    catch (Throwable t) {
	    	ErrorReporter.report(t, getClass(), "CardMatrixDescriptor.toString() - ");
	    }

		return builder.toString();
	}

	boolean isFromSearch() {
		return fromSearch;
	}

	void setFromSearch(boolean fromSearch) {
		this.fromSearch = fromSearch;
	}
		
}
