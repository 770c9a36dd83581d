/*
 * Details model showing only exchange, minimum tick, trading time and settlement time; it adds no
 * defaults and reads nothing from the quote, so every value comes from the shared base logic.
 */
package CVS.derivatives;

import CVS.quotes.QuoteModel;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.y.yields.ParYield;

/**
 * <b>Description: </b>Details model with exchange, tick and session labels
 */
public class SessionDetailsModel extends DetailsModel 
{
	private final ParYield model;
    
	public SessionDetailsModel(Contract instrument) 
    {
	    super(instrument);
	    
	    // This runs after the base constructor has registered the model, and throws
	    // ClassCastException for a contract that is not a ParYield.
	    model = (ParYield)instrument;
    }

	@Override
	public void release() 
    {
		super.release();
    }

	@Override
	protected void initLabels() 
    {
		// The capacity only presizes the list; four labels are added, and updateTradingTime may
		// insert more after "Trading time".
		labels = new ObjectList(19);
		labels.add("Exchange:");
        labels.add("Minimum tick:");
		labels.add("Trading time");
		labels.add("Settlement time:");
    }

	@Override
	protected void addSpecificDefaults() 
	{
	}
	
	@Override
	protected void loadQuote(QuoteModel quote)
	{
	}

}
