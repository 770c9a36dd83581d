package app.chart.labels;

import CVS.chart.currency.ValueFormatter;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * This receives value changes from PriceSeriesHelper and from its quote listeners.
 */
interface PriceListener {
	
	/**
	 * A new value has come in. The parameter identifies which value
	 * has arrived.
	 * @param quote The source quote if applicable. May be null 
	 */
	void setValue(PriceKey k, double value, QuoteModel quote);
	
	Contract primaryQuote();
	
	Contract overlayQuote();
	
	ValueFormatter getQuoteSource();

}
