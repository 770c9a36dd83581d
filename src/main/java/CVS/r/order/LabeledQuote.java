package CVS.r.order;

import CVS.quotes.UserLocation;

public class LabeledQuote {

	private String label;
	private UserLocation quote;
	
	public LabeledQuote(String label_, UserLocation quote_) {
		label = label_;
		quote = quote_;
	}

	public String getLabel() {
		return label;
	}

	public UserLocation getQuote() {
		return quote;
	}

	/**
	 * Gives "country,state" from the location, or null when there is no quote.
	 */
	public String formatPair() {
		String result_ = null;
		
		if (quote != null) {
			result_ = quote.getCountryId() + "," + quote.getStateId();
		}
		
		return result_;
	}
	
}
