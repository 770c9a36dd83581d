package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionType;
import CVS.order.Side;
import CVS.quotes.BidAskMode;
import CVS.quotes.CommodityList;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.orderentry2.NetPosition;
import CVS.orderentry.watermark.SeriesKind;
import CVS.orderentry.watermark.VolumeModel;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.G.greeks.ModelFactory;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.OptionValuator;
import CVS.G.greeks.PricingModel;

/**
 * Responsible for computing the option prices, given the underlying price and the volatility, or
 * the volatility, given the underlying as well as the option price. 
 */
public class OptionPriceComputer extends LifecycleObject
{
	/** Stores the user settings for the computation. */

	private VolumeModel settings;

	/** Provides the current quotes associated with the given rows. */
	
	private WhatIfQuoteManager quotes;
		
	/** 
	 * Constructor.
	 * @param settings stores the user settings for the computation.
	 * @param quotes provides the quotes associated with the input options.
	 */
	
	public OptionPriceComputer( VolumeModel settings, WhatIfQuoteManager quotes)
	{
		this.quotes = quotes;
		this.settings = settings;
		
		// Failures inside are reported and do not stop construction.
		initPriceComputer();
	}
	
	/**
	 * Creates a pricing model and looks up the interest rate for the first subscribed option
	 * that has an expiry.
	 */
	
	private void initPriceComputer()
	{
		try
		{
			ServerAPI api = ServerAPI.getInstance();
			
			/* find an option contract with some data. */
			
			ContractDetails option = null;
			DateTime expiry = null;
			ContractFactory factory = ContractFactory.getInstance();
			CommodityList subscribed = ServerAPI.getInstance().getQuoteHandler().getContracts().getAllQuotes();
			
			for( int i = 0; i < subscribed.size(); i++)
			{
				Contract contract = subscribed.getCommodity( i);
				
				if( !factory.isOption( contract))
					continue;
					
				// The value of getTickTable is used as the expiry; when it is null, the quote's
				// expiry is tried.
				expiry = contract.getTickTable();
				
				if( expiry == null)
				{
					QuoteModel quote = api.getQuoteHandler().findQuote( contract, BidAskMode.NO_BID_ASK);
				
					if( quote != null)
						expiry = quote.getExpiry();
				}
						
				// Stops at the first option with an expiry; if none has one, the method returns
				// without creating a model.
				if( expiry != null)
				{
					option = factory.asOption( contract);
					break;
				}
			}
			
			if( option == null)
				return;
			
			// The created model and the rate below are not kept; only the calls are
			// made.
			ModelFactory.getInstance().createModel( option);
			
			api.getContractsHandler().getPerpetualMapper().getRateSource().getRate( ((Contract) option).getCurrency().getCurrency().getCode(), expiry);
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - init the options price computer");
		}
	}

	/** 
	 * overrides LifecycleObject.release().
	 */
	
	@Override
	public void release()
	{
		if( isReleased2())
			return;
			
		quotes = null;
		settings = null;
		
		super.release();
	}
	
	/**
	 * Computes the volatility for a given option contract.
	 * @param option the option whose volatility is to be computed.
	 * @param position the position for the given option.
	 * @return information for this volatility computation.
	 */
	
	public VolatilityQuote computeVolatility( ContractDetails option, NetPosition position)
	{
		VolatilityQuote volatility = null;
		
		// Read into a local once, so a concurrent release cannot null it between the check and the
		// use.
		VolumeModel settings = this.settings;
		
		if( settings != null)
		{
			SeriesKind kind = settings.getMode();
	
			// A mode not listed leaves the result null.
			switch( kind)
			{
				case SETTLEMENTS:
					volatility = computeVolatilityFromSettlements( option);
					break;
					
				case LASTS:
					volatility = computeVolatilityFromLasts( option);
					break;
					
				case BIDS_ASKS:
					volatility = computeVolatilityFromBidsAsks( option, position);
					break;
			}
		}
		
		return volatility;
	}
	
	/**
	 * Computes the implied volatility for the given option based on its bids / asks. 
	 * If there are no bids / asks available, takes the settlements instead.
	 * @param option the option whose volatility is to be computed.
	 * @param position the position for the given option.
	 * @return the implied volatility based on the bids / asks of the input option.
	 */
	
	private	VolatilityQuote computeVolatilityFromBidsAsks( ContractDetails option, NetPosition position)
	{
		VolatilityQuote result = null;
		
		try
		{
			QuoteModel optionQuote = null;
			QuoteModel underlyingQuote = null;
			WhatIfQuoteManager quotes = this.quotes;
			
			if( quotes != null && (option != null))
			{
				optionQuote = quotes.fetchQuote( (Contract) option);
				underlyingQuote = quotes.fetchQuote( option.getUnderlying());
			}
			
			if( (optionQuote != null) && (underlyingQuote != null))
			{
				double price = Double.NaN, value = Double.NaN;
				double optionAsk = optionQuote.getValueFor( "ak");
				double optionBid = optionQuote.getValueFor( "bd");
				double underlyingAsk = underlyingQuote.getValueFor( "ak");
				double underlyingBid = underlyingQuote.getValueFor( "bd");
				
				// Only a positive net quantity uses the side: BUY takes the option bid (calls take
				// the underlying bid, puts the ask), SELL the reverse.
				if( (position != null) && (position.getOrderQuantity() > 0))
				{
					if( position.getSide() == Side.BUY)
					{
						price = optionBid;
					
						if( option.getOptionType() == OptionType.CALL)
							value = underlyingBid;
						else
							value = underlyingAsk;				
					}
					else
					{
						price = optionAsk;				
						
						if( option.getOptionType() == OptionType.CALL)
							value = underlyingAsk;
						else
							value = underlyingBid;				
					}
				}
				else
				{
					// Otherwise the mid is used, e.g. bid 1.20 and ask 1.30 give 1.25; a missing
					// side falls back to the other, and NaN if both are missing.
					if( !Double.isNaN( optionBid) && !Double.isNaN( optionAsk))
						price = (optionBid + optionAsk) / 2;
					else if( !Double.isNaN( optionBid))
						price = optionBid;
					else
						price = optionAsk;
						
					if( !Double.isNaN( underlyingBid) && !Double.isNaN( underlyingAsk))
						value = (underlyingBid + underlyingAsk) / 2;
					else if( !Double.isNaN( underlyingBid))
						value = underlyingBid;
					else
						value = underlyingAsk;
				}
				
				// If either is still NaN, both are replaced together, taking "ps" while trading
				// and "st" otherwise, so option and underlying use the same kind of field.
				if( Double.isNaN( price) || Double.isNaN( value))
				{
					price = optionQuote.isTrading() ? optionQuote.getValueFor( "ps") :
													  optionQuote.getValueFor( "st");
													  
					value = underlyingQuote.isTrading() ? underlyingQuote.getValueFor( "ps") :
														  underlyingQuote.getValueFor( "st");
				}
				
				result = createVolatility( option, optionQuote, underlyingQuote, price, value);
			}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - compute the volatility based on Bids / Asks");
		}
		
		return result;
	}
	
	/**
	 * Computes the volatility for a given option contract, based on the settlement price.
	 * @param option the option whose volatility is to be calculated.
	 * @return the volatility for the given option based on its underlying's settlement.
	 */
	
	private	VolatilityQuote computeVolatilityFromSettlements( ContractDetails option)
	{
		VolatilityQuote result = null;
		
		try
		{
			QuoteModel quote = null;
			QuoteModel underlyingQuote = null;
			WhatIfQuoteManager quotes = this.quotes;
			
			if( quotes != null && (option != null))
			{
				quote = quotes.fetchQuote( (Contract) option);
				underlyingQuote = quotes.fetchQuote( option.getUnderlying());
			}
			
			if( (quote != null) && (underlyingQuote != null))
			{
				result = createVolatility( 
						option, 
						quote, 
						underlyingQuote,
						quote.isTrading() ? quote.getValueFor( "ps") :
						quote.getValueFor( "st"),
						underlyingQuote.isTrading() ? underlyingQuote.getValueFor( "ps") :
						underlyingQuote.getValueFor( "st"));
			}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - compute the volatility based on Settlements");
		}
		
		return result;
	}
	
	/**
	 * Computes the volatility for a given option contract, based on its settlement and the 
	 * underlying's settlement in case the market is closed, or on their last values otherwise,
	 * falling back to the prior settlements.
	 * @param option the option whose volatility is to be calculated.
	 * @return the volatility for the give option, based on the last available sessions conditions.
	 */
	
	private	VolatilityQuote computeVolatilityFromLasts( ContractDetails option)
	{
		VolatilityQuote result = null;
		
		try
		{
			QuoteModel quote = null;
			QuoteModel underlyingQuote = null;
			WhatIfQuoteManager quotes = this.quotes;
			
			if( quotes != null && (option != null))
			{
				quote = quotes.fetchQuote( (Contract) option);
				underlyingQuote = quotes.fetchQuote( option.getUnderlying());
			}
			
			if( (quote != null) && (underlyingQuote != null))
			{
				double price = Double.NaN, value = Double.NaN;
				
				// "st" is tried only when not trading; "ls" and then "ps" are tried while no
				// number has been found.
				if( !quote.isTrading())
					price = quote.getValueFor( "st");
					
				if( !quote.isNumber( price))
					price = quote.getValueFor( "ls");
				
				if( !quote.isNumber( price))
					price = quote.getValueFor( "ps");
				
				if( !underlyingQuote.isTrading())
					value = underlyingQuote.getValueFor( "st");
				
				if( !underlyingQuote.isNumber( value))
					value = underlyingQuote.getValueFor( "ls");
					
				if( !underlyingQuote.isNumber( value))
					value = underlyingQuote.getValueFor( "ps");
					
				result = createVolatility( option, quote, underlyingQuote, price, value);
			}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - compute the volatility based on Settlements");
		}
		
		return result;
	}
	
	/**
	 * After having established the input prices / values of an option and its underlying, 
	 * computes the option volatility.
	 * @param option the option whose volatility is to be calculated.
	 * @param quote the quote for the given option contract.
	 * @param underlying the quote of the underlying whose value is priced in the option contract.
	 * @param optionPrice the price of the given option.
	 * @param underlyingPrice the value of the underlying instrument.
	 * @return information for this volatility computation.
	 */
	
	private VolatilityQuote createVolatility( 
						ContractDetails option, 
	                    QuoteModel quote, 
	                    QuoteModel underlying, 
	                    double optionPrice, 
	                    double underlyingPrice)
	{
		VolatilityQuote result = null;
		
		// A NaN price or value returns null without creating a model.
		if( (quote != null) && (underlying != null) && 
		    !Double.isNaN( optionPrice) && !Double.isNaN( underlyingPrice))
		{
			// Disposed after the try, whether or not the computation throws.
			OptionGreeks greeks = new OptionGreeks( "WI");
			
			try
			{
				PricingModel model = ModelFactory.getInstance().createModel( option);
				
				greeks.setModel( model);
			
				boolean put = (option.getOptionType() == OptionType.PUT);
				double strike = OptionValuator.priceOption( option);
				char format = PriceConverter.getPriceFormatChar( quote.getUnderlying());
				char code = option.getCode();
				
				int series = quote.getSeries().daysToExpiry( System.currentTimeMillis());
				double daysToExpiry = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getRateSource().getRate( ((Contract) option).getCurrency().getCurrency().getCode(), quote.getExpiry());
		
				double value = Double.NaN;
		
				if( !Double.isNaN( optionPrice) && !Double.isNaN( underlyingPrice))
					value = greeks.calculateFairValue( put, strike, optionPrice, underlyingPrice, format, code, series, daysToExpiry);
				
				// A failure before this line leaves the result null.
				result = new VolatilityQuote( underlyingPrice, optionPrice, series, daysToExpiry, model, value);
			}
			catch( Throwable t)
			{
				ErrorReporter.report( t, getClass(), "WI - compute option volatility");
			}
			
			greeks.dispose();
		}
		
		return result;
	}
	
	/**
	 * Provides the computation of an option price, given its volatility and its underlying value.
	 * @param option the option whose price is to be calculated.
	 * @param volatility the volatility to be used for this calculation.
	 * @param underlyingPrice the price of the underlying.
	 * @return the price quote for the given option.
	 */
	
	public PriceQuote computePrice( ContractDetails option, double volatility, double underlyingPrice)
	{
		PriceQuote result = null;
		
		QuoteModel quote = null;
		QuoteModel underlyingQuote = null;
		WhatIfQuoteManager quotes = this.quotes;
		
		// Unlike the volatility methods, fetching quotes is outside any try, so exceptions here
		// reach the caller.
		if( quotes != null && (option != null))
		{
			quote = quotes.fetchQuote( (Contract) option);
			underlyingQuote = quotes.fetchQuote( option.getUnderlying());
		}

		if( (quote != null) && (underlyingQuote != null))
		{
			OptionGreeks greeks = new OptionGreeks( "WI");
			
			try
			{
				PricingModel model = ModelFactory.getInstance().createModel( option);
				
				greeks.setModel( model);
			
				boolean put = (option.getOptionType() == OptionType.PUT);
				double strike = OptionValuator.priceOption( option);
				char format = PriceConverter.getPriceFormatChar( quote.getUnderlying());
				char code = option.getCode();
				
				int series = quote.getSeries().daysToExpiry( System.currentTimeMillis());
				double daysToExpiry = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getRateSource().getRate( ((Contract) option).getCurrency().getCurrency().getCode(), quote.getExpiry());
		
				// getFairValue takes no inputs, so it relies on this updateGreeks call running
				// first.
				greeks.updateGreeks( put, strike, volatility, underlyingPrice, format, code, series, daysToExpiry);
		
				double value = greeks.getFairValue();
				result = new PriceQuote( underlyingPrice, volatility, series, daysToExpiry, model, value);
		
			}
			catch( Throwable t)
			{
				ErrorReporter.report( t, getClass(), "WI - compute option price");
			}
			
			// Disposed after the try, even when pricing fails.
			greeks.dispose();
		}
		
		return result;
	}
}
