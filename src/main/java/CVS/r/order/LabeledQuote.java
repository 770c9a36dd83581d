package CVS.r.order;

import CVS.quotes.MonitorTask;

public class LabeledQuote {

	private String label;
	private MonitorTask quote;
	
	public LabeledQuote(String label_, MonitorTask quote_) {
		label = label_;
		quote = quote_;
	}

	public String getLabel() {
		return label;
	}

	public MonitorTask getQuote() {
		return quote;
	}

	/**
	 * Gives "first,second" from the quote, or null when there is no quote.
	 */
	public String formatPair() {
		String result_ = null;
		
		if (quote != null) {
			result_ = quote.getFirstValue() + "," + quote.getSecondValue();
		}
		
		return result_;
	}
	
}
