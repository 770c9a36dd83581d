package CVS.ui.options;

import java.util.Enumeration;
import java.util.Hashtable;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.whatif.WhatIfPage;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.G.greeks.OptionGreeks;

/** Model for the options view panel. */
class OptionsViewModel extends LifecycleObject
	{
	/** Source of the underlying's price. */
	private PriceSource priceSource;
	
	/** Calculations cache. */
	private GreeksCache settings;
	
	/** Strikes table model. */
	private StrikesTableModel model;
	
	/** First options table listener. */
	private OptionsTableModel listenerA;
	
	/** Second options table listener. */
	private OptionsTableModel listenerB;
	
	/** What-if interface. */
	private ValueSelector whatIf;
	
	/** Type of prices used for calculations. */
	private PriceType mode;
	
	/** Determines whether the model is updating the table models. */
	private boolean enabled;
	
	/** Updates scheduler. */
	private UpdateScheduler updater;
	
	/** Create model for options view panel.
	 * @param priceSource Source of the underlying's price.
	 * @param settings Calculations cache.
	 * @param model Strikes table model.
	 * @param listenerA First options table listener.
	 * @param listenerB Second options table listener. */
	public OptionsViewModel(PriceSource priceSource, GreeksCache settings, StrikesTableModel model, OptionsTableModel listenerA, OptionsTableModel listenerB)
		{
		this.priceSource = priceSource;
		this.settings = settings;
		this.model = model;
		this.listenerA = listenerA;
		this.listenerB = listenerB;
		// Calculations use current prices until configure supplies settings with another price
		// type.
		mode = PriceType.CURRENT;
		updater = new UpdateScheduler(this);
		// The updater runs in the "OPT" timer group with a first delay and period of 500. The
		// timer runs until release cancels it.
		TimerRegistry.getInstance().getGroup("OPT").attachRepeating(updater, 500, 500);
		enabled = true;
		}
	
	/** Release resources. */
	@Override
	public void release()
		{
		// Release can be called more than once; later calls return before touching the updater.
		if (isReleased2()) return;
		
		// Cancel update timer
		updater.cancelSafely();
		
		// Notification methods copy each of these fields into a local and check it for null, so
		// after release they skip the listeners.
		model = null;
		listenerA = null;
		listenerB = null;
		settings = null;
		priceSource = null;
		
		super.release();
		}

	/** Enable or disable table model updates.
	 * @param value Flag. */
	public void setEnabled(boolean value) { enabled = value; }
	
	/** Determine whether table models updates are enabled.
	 * @return Flag. */
	public boolean isEnabled() { return enabled; }
	
	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** Determines whether the price of the underlying is available.
	 * @return Returns true if the underlying price is available. */
	final boolean isPriceReady() 
		{
		PriceSource s = priceSource;
		// With no price source the price counts as ready, so callers do not wait. getSourcePrice
		// then returns NaN.
		return s != null ? s.isReady() : true;
		}
	
	/** Retrieve the price of the underlying.
	 * @return Returns the underlying's price or NaN if no price source has been attached. */
	private double getSourcePrice()
		{
		PriceSource s = priceSource;
		return s != null ? s.getPrice() : Double.NaN;
		}
	
	/** Configure calculation settings.
	 * @param settings Calculation settings.
	 * @param whatIf What-if interface to quote values. */
	public void configure(GreeksSettings settings, ValueSelector whatIf)
		{
		// Null settings keep the current mode. The what-if interface is always replaced, so
		// passing null makes later updates use 0 as the what-if value.
		if (settings != null) this.mode = settings.getPriceType();
		this.whatIf = whatIf;
		}
	
	/** Update an entire strike row (Calls and Puts).
	 * @param underlying Underlying's quote model.
	 * @param call Call option quote model.
	 * @param strike Strike price. */
	public void updateStrike(QuoteModel underlying, QuoteModel call, ContractCode strike)
	    {
		try
		    {
		    // readPrices reports its own failures and still returns a PriceQuote, so a bad quote
		    // does not stop the row update.
		    PriceQuote p = readPrices(underlying);
		    PriceQuote c = readPrices(call);
	
		    // The underlying of the call model must be ContractDetails. Any other type throws, the
		    // catch below reports it and the strike is not queued.
		    ContractDetails cInstr = (ContractDetails)call.getUnderlying();
		    boolean isPut = false;
		    if (cInstr.getOptionType() == OptionType.PUT) isPut = true;
			
		    double wp = 0;
		    if (whatIf != null) wp = whatIf.select(call);
	
			// This is NaN when no price source is attached.
			double previousPrice = getSourcePrice();
			
			// Schedule task
			synchronized(updater.getLock())
				{
				   // The update is queued under the updater's lock, the same lock taken when the
				   // dirty flag and the what-if pages are set.
				   Security tk = call.getUnderlying().getInstrument();
				   char priceType = PriceConverter.getPriceFormatChar(call.getUnderlying());
				   updater.queueUpdate(isPut, strike, p, c, priceType, tk.getSpreadCode(), wp, previousPrice);
				}
		    }
	    catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - update strike: " + strike); }
	    }
	
	/** Update all strikes (Calls and Puts).
	 * @param quote Quote for the underlying.
	 * @param puts Puts by strike.
	 * @param calls Calls by strike. */
	public void updateAllStrikes(QuoteModel quote, Hashtable puts, Hashtable calls)
		{
		try
			{
			PriceQuote u = readPrices(quote);
			double previousPrice = getSourcePrice();
	
			// Puts are queued first, then calls. Both sides share the same underlying prices and
			// the same previous price.
			updateStrikes(true, previousPrice, u, puts);
			updateStrikes(false, previousPrice, u, calls);
			
			// The refresh is requested only after both sides have been queued.
			synchronized(updater.getLock())
				{
				// Scheduling notification that table should be refreshed
				updater.dirty = true;
				}
			}
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - update all strikes"); }
		}
	
	/** Update quotes for a side of the table (Call or Puts).
	 * @param isPut Flag indicating side (Call/Put).
	 * @param previousPrice Current price of the underlying.
	 * @param u Prices of the underlying.
	 * @param strikes Options for all strikes. */
	private void updateStrikes(boolean isPut, double previousPrice, PriceQuote u, Hashtable strikes)
		{
		try
			{
			Enumeration sKeys;
			sKeys = strikes.keys();
			// Keys are strike codes and values are quote models, in no set order. The catch is
			// outside the loop, so a failure on one entry skips the rest of that side.
			while (sKeys.hasMoreElements())
				{
				ContractCode strike = (ContractCode)sKeys.nextElement();
				QuoteModel o = (QuoteModel)strikes.get(strike);
				PriceQuote c = readPrices(o);
				double wp = 0;
				if (whatIf != null) wp = whatIf.select(o);
				
				// Schedule task
				Security tk = o.getUnderlying().getInstrument();
				char priceType = PriceConverter.getPriceFormatChar(o.getUnderlying());
				updater.queueUpdate(isPut, strike, u, c, priceType, tk.getSpreadCode(), wp, previousPrice);
				}
			}
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - update strikes for " + (isPut ? "Put" : "Call")); }
		}
	
	/** Read prices from the quote.
	 * @param quote Quote.
	 * @return Returns Ask/Bid/Price. */
	private PriceQuote readPrices(QuoteModel quote)
		{
		PriceQuote p = new PriceQuote(this);
		try
			{
			// If one read throws, the fields after it keep their PriceQuote defaults.
			p.ask = quote.getValueFor("ak");
			p.bid = quote.getValueFor("bd");
			p.price = quote.getValueFor("ps");
            // When the quote is not trading, a non-NaN "st" value replaces the price.
            if (!quote.isTrading()) 
                {
                double sp = quote.getValueFor("st");
                if (!Double.isNaN(sp)) p.price = sp;
                }
			}
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - extract prices"); }
		return p;
		}
	
	/** Compute the mid-price of a given quote.
	 * @param quote Ask/Bid/Price triple.
	 * @return Returns the mid-ask price, the ask, the bid or the price, whichever is available first. */
	private double midPrice(PriceQuote quote)
		{
		double result = Double.NaN;
		
		if (quote != null)
			{
			// Fallback order, for example: ask 10.2 and bid 10.0 give 10.1; ask 10.2 alone gives
			// 10.2; neither gives the price field. A null quote gives NaN.
			if (!Double.isNaN(quote.ask) && !Double.isNaN(quote.bid)) result = (quote.ask + quote.bid) / 2;
			else if (!Double.isNaN(quote.ask)) result = quote.ask;
			else if (!Double.isNaN(quote.bid)) result = quote.bid;
			else result = quote.price;
			}
		
		return result;
		}
	
	/** Compute price for calculations.
	 * @param prices Values read from the table quote.
	 * @param whatIfPrices What-if values.
	 * @return Returns Ask/Bid average or Last price. */
	private double choosePrice(PriceQuote prices, PriceQuote whatIfPrices) 
	    {
	    // Without what-if values this is the mid-price of prices. With both quotes, if either one
	    // has neither ask nor bid, the price field of prices is used. Otherwise the mid, ask or
	    // bid of prices is used.
	    if (whatIfPrices == null) return midPrice(prices);
	    else if (prices == null) return Double.NaN;
	
	    double result = Double.NaN;
	    if ((Double.isNaN(prices.ask) && Double.isNaN(prices.bid)) ||
	        (Double.isNaN(whatIfPrices.ask) && Double.isNaN(whatIfPrices.bid))) result = prices.price;
	    else if (!Double.isNaN(prices.ask) && !Double.isNaN(prices.bid)) result = (prices.ask + prices.bid) / 2;
	    else if (!Double.isNaN(prices.ask)) result = prices.ask;
	    else result = prices.bid;
	
	    return result;
	    }
	
	/** Compute price for put options.
	 * @param prices Values read from the table quote.
	 * @param whatIfPrices What-if values.
	 * @return Returns Ask/Bid average or Last price. */
	private double choosePutPrice(PriceQuote prices, PriceQuote whatIfPrices) 
	    {
	    // This is the mirror of choosePrice, with the two quotes swapped. With no prices it is the
	    // mid-price of the what-if values. With prices but no what-if values it is NaN.
	    if (prices == null) return midPrice(whatIfPrices);
	    else if (whatIfPrices == null) return Double.NaN;
	
	    double result = Double.NaN;
	    if ((Double.isNaN(prices.ask) && Double.isNaN(prices.bid)) ||
	        (Double.isNaN(whatIfPrices.ask) && Double.isNaN(whatIfPrices.bid))) result = whatIfPrices.price;
	    else if (!Double.isNaN(whatIfPrices.ask) && !Double.isNaN(whatIfPrices.bid)) result = (whatIfPrices.ask + whatIfPrices.bid) / 2;
	    else if (!Double.isNaN(whatIfPrices.ask)) result = whatIfPrices.ask;
	    else result = whatIfPrices.bid;
	
	    return result;
	    }
	
	/** Update strike row with a what if page.
	 * @param whatIfPage What if page. */
	public void updateFromWhatIf(WhatIfPage whatIfPage)
	    {
	    try
	        {
			synchronized(updater.getLock())
				{
				// What-if pages are collected under the updater's lock, and the flag makes the
				// next scheduler pass handle them.
				updater.whatIfState.add(whatIfPage);
				updater.dirty = true;
				}
	        }
	    catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - update from WhatIf page"); }
	    }
	
	/** Update a strike row.
	 * @param info Update information. */
	void performUpdate(StrikeUpdateInfo info)
		{
		try
			{			
		    // Fair value
		    OptionGreeks og = settings.getGreeks(info.strike, info.isPut);
		    
		    double volatility = Double.NaN;
		    double fairValue;
		    // In current mode both prices go through the fallback rules. Any other mode uses the
		    // raw price fields and dereferences whatIfPrices, so a null there is caught and
		    // reported instead of updating.
		    if (mode == PriceType.CURRENT)
		        {
		        double price = choosePrice(info.prices, info.whatIfPrices);
		        double putPrice = choosePutPrice(info.prices, info.whatIfPrices);
		    	// The put price comes before the other price in this call.
		    	fairValue = og.calculateFairValue(info.isPut, info.strike.getPrice(), putPrice, price, info.priceType, info.settlementType, info.rate, info.time);
		        }
		    else fairValue = og.calculateFairValue(info.isPut, info.strike.getPrice(), info.whatIfPrices.price, info.prices.price, info.priceType, info.settlementType, info.rate, info.time);
	
		    // Mid price
		    double midPrice = midPrice(info.prices);
		
		    // Calculate Greeks
		    og.updateGreeks(info.isPut, info.strike.getPrice(), fairValue, midPrice, info.priceType, info.settlementType, info.rate, info.time);
			}
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - perform update"); }
		}
	
	/** Notify listeners of model changes.
	 * @param c Cell change notification. */
	void notifyListeners(ColumnFilter c)
		{
		try
		    {
		    // After release, notifications are dropped. Each listener is read once into a local,
		    // so a release running at the same time cannot null it between the check and the call.
		    if (isReleased2()) return;
		    
			StrikesTableModel strikes = model;
			if (strikes != null) strikes.highlightAll(c);
			OptionsTableModel first = listenerA;
			if (first != null) first.refreshOrders(c);
			OptionsTableModel second = listenerB;
			if (second != null) second.refreshOrders(c);
		    }
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - notify listeners"); }		
		}
	
	/** Tell the strikes model's modules (the volatility skew) of greeks computed for single strikes. */
	void notifyModules()
		{
		StrikesTableModel strikes = model;
		if (strikes != null && !isReleased2()) strikes.notifyModules();
		}

	/** Notify listeners of model changes for a particular strike.
	 * @param c Cell change notification. */
	void notifyListenersOf(boolean isPut, ContractCode strike, ColumnFilter c)
		{
		try
		    {
		    // Same rules as notifyListeners, but limited to one strike on one side.
		    if (isReleased2()) return;
		    
			StrikesTableModel strikes = model;
			if (strikes != null) strikes.highlightStrike(isPut, strike, c);
			OptionsTableModel first = listenerA;
			if (first != null) first.refreshRowFor(isPut, strike, c);
			OptionsTableModel second = listenerB;
			if (second != null) second.refreshRowFor(isPut, strike, c);
		    }
		catch (Throwable e) { ErrorReporter.report(e, getClass(), "AO - options view - notify listeners"); }		
		}
	}
