package app.greeks.request;

import CVS.util.DateTime;
import CVS.G.greeks.OptionGreeks;
import CVS.dde.PriceUtil;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

/**
 * OptionGreeks fed from request fields. Text labels act as overrides: a parsable number replaces
 * the quote-derived value, a keyword selects settlement or implied values, and other text keeps
 * the default.
 */
public class DdeGreekCalculator extends OptionGreeks {
	private boolean useMid;	// use mid prices if true
	private boolean useLast;
	private double riskFreeRate; // risk free rate from the request

	public DdeGreekCalculator(GreekRequest request) {
		super("DDE");
		// Defaults are a zero rate, no mid and no last, until the request sets them.
		riskFreeRate = 0.0;
		useMid = false;
		useLast = false;
	}
	
	/**
	 * Sets the risk free rate
	 * @param riskFreeRate
	 */
	public void setRiskFreeRate( double riskFreeRate ){
		this.riskFreeRate = riskFreeRate;
	}
	
	/**
	 * Sets whether mid prices are used
	 * @param useMid
	 */
	public void setUseMid(boolean useMid){
		this.useMid = useMid;
	}
	
	/**
	 * Sets the useLast flag
	 * @param useLast
	 */
	public void setUseLast(boolean useLast){
		this.useLast = useLast; 	
	}
	
	/**
	 * Sets the inputs for the Greeks calculation from the quotes
	 */
	public void calculate(boolean isPut, double strike, QuoteModel optionQuote, QuoteModel underlyingQuote) {
		// price format character of the underlying quote's contract
		char priceFormatCharacter = PriceConverter.getPriceFormatChar(underlyingQuote.getUnderlying());
		// useLast selects how the underlying price is read and useMid the option price. The rate
		// is the request's value, not the rate source.
		double underlyingValue = PriceUtil.getGreekPrice(underlyingQuote, useLast);
		double optionPrice = PriceUtil.getGreekPrice(optionQuote, useMid);
		
		setInputs( isPut, strike,
				underlyingValue,  
				optionPrice,  
				priceFormatCharacter,  
				optionQuote.getFormatChar(),  
				underlyingQuote.getSeries().calendarAdjustedDays(),   
		        riskFreeRate);
	}
	
	/**
	 * Sets the inputs for the Greeks calculation, with prices and rate
	 * optionally overridden by the labels
	 */
	public void calculateWithOverrides(boolean isPut, double strike, 
			QuoteModel optionQuote, QuoteModel underlyingQuote, String optionLabel, 
			String underLabel, String strikeLabel) {
		// Either get price from quote or get overridden settlement price from label
		double optionPrice = PriceUtil.getGreekPrice(optionQuote, useMid);		
		// "undST" takes the option settlement price, and a number replaces the price. Unparsable
		// text keeps the quote price. A null label is not caught here.
		try{
			if (optionLabel.equalsIgnoreCase("undST")){
				optionPrice = PriceUtil.getSettlementPrice(optionQuote);
			} else {
				optionPrice = Double.parseDouble(optionLabel);
			}
		} catch (NumberFormatException nfe){
			// do nothing here, just use defaults
		}
		
		// Either get price from quote or get overridden settlement price from label
		double underlyingValue = PriceUtil.getGreekPrice(underlyingQuote, useMid);
		// "optST" takes the underlying settlement price. Otherwise the same rules as the option
		// label apply.
		try {
			if (underLabel.equalsIgnoreCase("optST")) {
				underlyingValue = PriceUtil.getSettlementPrice(underlyingQuote);
			} else {
				underlyingValue = Double.parseDouble(underLabel);
			}
		} catch (NumberFormatException nfe) {
			// do nothing here, just use defaults
		}
		
		// The rate defaults to the rate source for the underlying's currency and expiry.
		// strikeLabel is the rate override: "roiIMP" or unparsable text keeps the default, and a
		// number replaces it.
		DateTime tmpRate = underlyingQuote.getExpiry();
		String tmpCurrency = underlyingQuote.getUnderlying().getCurrency().getCurrency().getCode();
		double rateVal = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getHelper().getRoi(tmpCurrency, tmpRate);
		
		try {
			if (!strikeLabel.equalsIgnoreCase("roiIMP"))		
			{
				rateVal = Double.parseDouble(strikeLabel);
			}
		}	catch (NumberFormatException nfe) {
			//do nothing
		}
		// Set the inputs for this instance of OptionGreeks
		setInputs( isPut, strike,
				underlyingValue,  
				optionPrice,  
				PriceConverter.getPriceFormatChar(underlyingQuote.getUnderlying()),  
				optionQuote.getFormatChar(),  
				underlyingQuote.getSeries().calendarAdjustedDays(),   
		        rateVal);
	}	
	
	/**
	 * Computes the Greeks from an implied or given volatility, with prices
	 * and rate optionally overridden by the labels
	 */
	public void calculateImpliedVol(boolean isPut, double strike, QuoteModel optionQuote, 
			QuoteModel underlyingQuote, String optionLabel, String volLabel, 
			String rateLabel) {
		// Either get price from quote or get overridden price from label
		double undSettlementPrice = PriceUtil.getGreekPrice(underlyingQuote, useMid);
		// The underlying price is never overridden here. undSettlementPrice holds the quote price
		// and is used only by "volIMPLS".
		double optionPrice = PriceUtil.getGreekPrice(optionQuote, useMid);	
		try{
			// "undLS" and unparsable text both keep the quote option price; a number replaces it.
			if (optionLabel.equalsIgnoreCase("undLS")){
			} else {
				optionPrice = Double.parseDouble(optionLabel);
			}
		} catch (NumberFormatException nfe){
			// do nothing here, just use defaults
		}
		DateTime tmpRate = underlyingQuote.getExpiry();
		String tmpCurrency = underlyingQuote.getUnderlying().getCurrency().getCurrency().getCode();
		double rateVal = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getHelper().getRoi(tmpCurrency, tmpRate);
		
		try {
			if (!rateLabel.equalsIgnoreCase("roiIMP"))		
			{
				rateVal = Double.parseDouble(rateLabel);
			}
		}	catch (NumberFormatException nfe) {
			//do nothing
		}
		char priceFormatChar = PriceConverter.getPriceFormatChar(underlyingQuote.getUnderlying());
		double vol = 0.0;
		
		// Volatility label: "volIMP" or "volIMPST" implies volatility from settlement prices, and
		// "volIMPLS" from the quote prices chosen above. A number is taken as custom volatility.
		// "NaN" (parsed to NaN) or unparsable text falls back to the settlement-implied value.
		try{
			if (volLabel.equalsIgnoreCase("volIMP") || volLabel.equalsIgnoreCase("volIMPST")){
				this.setUseCustomVolatility(false);
				double settlementPrice = PriceUtil.getSettlementPrice(optionQuote);
				// The return value of calculateFairValue is taken as the volatility.
				vol = calculateFairValue( isPut, strike, 
						PriceUtil.getSettlementPrice(underlyingQuote),  
						settlementPrice,  
						priceFormatChar,  
						optionQuote.getFormatChar(),   
						underlyingQuote.getSeries().calendarAdjustedDays(),   
				        rateVal);	
			} else if (volLabel.equalsIgnoreCase("volIMPLS")){
				this.setUseCustomVolatility(false);
				// use the quote prices here instead of settlement
				vol = calculateFairValue( isPut, strike, 
						undSettlementPrice,  
						optionPrice,  
						priceFormatChar,  
						optionQuote.getFormatChar(),   
						underlyingQuote.getSeries().calendarAdjustedDays(),   
				        rateVal);	
			} else {
				// Here, it is either error or an arbitrary volatility value
				vol = Double.parseDouble(volLabel);
				// NaN: fall back to the implied volatility
				if (Double.isNaN(vol) == true) {
					this.setUseCustomVolatility(false);
					//compute the implied volatility
					double settlementPrice = PriceUtil.getSettlementPrice(optionQuote);
					double settlementUnderlying = PriceUtil.getSettlementPrice(underlyingQuote);
					vol = calculateFairValue( isPut, strike, 
							settlementUnderlying,
							settlementPrice,  
							priceFormatChar,  
							optionQuote.getFormatChar(),   
							underlyingQuote.getSeries().calendarAdjustedDays(),   
					        rateVal);				
				} else {
					//user entered this volatility manually
					this.setUseCustomVolatility(true);
					this.setCustomVolatility(vol, String.valueOf(vol));
				}
			}
		
		} catch( NumberFormatException nfe ){
			//if not parseable as a number, then bail, use same calculation as fair value
			this.setUseCustomVolatility(false);
			double settlementPrice = PriceUtil.getSettlementPrice(optionQuote);
			double settlementUnderlying = PriceUtil.getSettlementPrice(underlyingQuote);
			vol = calculateFairValue( isPut, strike, 
					settlementUnderlying,
					settlementPrice,  
					priceFormatChar,  
					optionQuote.getFormatChar(),   
					underlyingQuote.getSeries().calendarAdjustedDays(),   
			        rateVal);			
		}
		
		// Runs after every branch, including custom volatility, with the rate and option price
		// chosen above.
		updateGreeks( isPut, strike,
						  vol,  
						  optionPrice,  
						  priceFormatChar,  
						  optionQuote.getFormatChar(),  
						  underlyingQuote.getSeries().calendarAdjustedDays(),   
				          rateVal);
		
	}
	
	/**
	 * Same computation as calculateImpliedVol, used for fair value requests
	 */
	public void calculateImpliedVolAlt(boolean isPut, double strike, QuoteModel optionQuote, 
			QuoteModel underlyingQuote, String optionLabel, String volLabel, 
			String rateLabel) {
		// Either get price from quote or get overridden price from label
		double undSettlementPrice = PriceUtil.getGreekPrice(underlyingQuote, useMid);
		double optionPrice = PriceUtil.getGreekPrice(optionQuote, useMid);	
		try{
			if (optionLabel.equalsIgnoreCase("undLS")){
			} else {
				optionPrice = Double.parseDouble(optionLabel);
			}
		} catch (NumberFormatException nfe){
			// do nothing here, just use defaults
		}
		DateTime tmpRate = underlyingQuote.getExpiry();
		String tmpCurrency = underlyingQuote.getUnderlying().getCurrency().getCurrency().getCode();
		double rateVal = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getHelper().getRoi(tmpCurrency, tmpRate);
		
		try {
			if (!rateLabel.equalsIgnoreCase("roiIMP"))		
			{
				rateVal = Double.parseDouble(rateLabel);
			}
		}	catch (NumberFormatException nfe) {
			//do nothing
		}
		char priceFormatChar = PriceConverter.getPriceFormatChar(underlyingQuote.getUnderlying());
		double vol = 0.0;
		
		try{
			if (volLabel.equalsIgnoreCase("volIMP") || volLabel.equalsIgnoreCase("volIMPST")){
				this.setUseCustomVolatility(false);
				double settlementPrice = PriceUtil.getSettlementPrice(optionQuote);
				vol = calculateFairValue( isPut, strike, 
						PriceUtil.getSettlementPrice(underlyingQuote),  
						settlementPrice,  
						priceFormatChar,  
						optionQuote.getFormatChar(),   
						underlyingQuote.getSeries().calendarAdjustedDays(),   
				        rateVal);	
			} else if (volLabel.equalsIgnoreCase("volIMPLS")){
				this.setUseCustomVolatility(false);
				// use the quote prices here instead of settlement
				vol = calculateFairValue( isPut, strike, 
						undSettlementPrice,  
						optionPrice,  
						priceFormatChar,  
						optionQuote.getFormatChar(),   
						underlyingQuote.getSeries().calendarAdjustedDays(),   
				        rateVal);	
			} else {
				// Here, it is either error or an arbitrary volatility value
				vol = Double.parseDouble(volLabel);
				// NaN: fall back to the implied volatility
				if (Double.isNaN(vol) == true) {
					this.setUseCustomVolatility(false);
					//compute the implied volatility
					double settlementPrice = PriceUtil.getSettlementPrice(optionQuote);
					double settlementUnderlying = PriceUtil.getSettlementPrice(underlyingQuote);
					vol = calculateFairValue( isPut, strike, 
							settlementUnderlying,
							settlementPrice,  
							priceFormatChar,  
							optionQuote.getFormatChar(),   
							underlyingQuote.getSeries().calendarAdjustedDays(),   
					        rateVal);				
				} else {
					//user entered this volatility manually
					this.setUseCustomVolatility(true);
					this.setCustomVolatility(vol, String.valueOf(vol));
				}
			}
		
		} catch( NumberFormatException nfe ){
			//if not parseable as a number, then bail, use same calculation as fair value
			this.setUseCustomVolatility(false);
			double settlementPrice = PriceUtil.getSettlementPrice(optionQuote);
			double settlementUnderlying = PriceUtil.getSettlementPrice(underlyingQuote);
			vol = calculateFairValue( isPut, strike, 
					settlementUnderlying,
					settlementPrice,  
					priceFormatChar,  
					optionQuote.getFormatChar(),   
					underlyingQuote.getSeries().calendarAdjustedDays(),   
			        rateVal);			
		}
		
		updateGreeks( isPut, strike,
						  vol,  
						  optionPrice,  
						  priceFormatChar,  
						  optionQuote.getFormatChar(),  
						  underlyingQuote.getSeries().calendarAdjustedDays(),   
				          rateVal);
	}
	
	
}
