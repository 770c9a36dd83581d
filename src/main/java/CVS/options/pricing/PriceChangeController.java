package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyncSession;
import CVS.orderentry2.NetPosition;
import CVS.orderentry.watermark.PriceBasis;
import CVS.orderentry.watermark.VolumeModel;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.platform.log.FileLogger;

/**
 * Responsible for processing the price changes of the instruments. Changes the instrument
 * prices and provides the option prices and volatilities that need to be displayed in the dialog.
 */
public class PriceChangeController extends LifecycleObject implements RefreshListener
{
	/** Stores the user settings for the computation. */

	private VolumeModel settings;

	/** Provides the rows updates to the current visualization. */
	
	private ControllerListener listener;
	
	/** The current state of the controller. */
	
	private ControllerState state;
	
	/** Provides the market data for the targeted instruments. */
	
	private PriceBasis dataProvider;
	
	/** Responsible for loading the positions data. */
	 
	private NetPositionsMonitor2 positionsMonitor;
	
	/** Provides the quotes associated with the given rows. */
	
	private WhatIfQuoteManager quotes;
	
	/** Responsible for providing the price estimates of an option. */
	
	private OptionPriceComputer priceComputer;
	
	/** Stores the settings used for customizing this simulator. */
	
	private SimulationSettings simulationSettings;
	
	/** 
	 * Constructor.
	 * @param settings stores the user settings for the computation.
	 * @param positionsMonitor responsible for loading the positions data.
	 * @param dataProvider provides the market data for the targeted instruments.
	 * @param listener provides the rows updates to the current visualization.
	 */
	
	public PriceChangeController( VolumeModel settings, NetPositionsMonitor2 positionsMonitor, 
								  PriceBasis dataProvider, ControllerListener listener)
    {
		this.settings = settings;
		this.positionsMonitor = positionsMonitor;
		this.listener = listener;
		this.dataProvider = dataProvider;
	
		// Initialisation runs later on the "WI" context; until InitTask runs, quotes and
		// priceComputer are null, and the getters return null or NaN.
		setState( ControllerState.INITING);
		ContextRegistry.getOrCreateInstance().getContext( "WI").submit( new InitTask( this));
	}

	/**
	 * Overrides LifecycleObject.release().
	 */
	
	@Override
	public void release()
	{
		if( isReleased2())
			return;
			
		setState( ControllerState.RELEASING);
		// Resources are freed later by DisposeTask, while super.release runs immediately.
		ContextRegistry.getOrCreateInstance().getContext( "WI").submit( new DisposeTask( this));
		
		super.release();
	}
	
	/**
	 * Provides the state of the price change controller.
	 * @param state provides controller's state.
	 */
	
	private void setState( ControllerState state)
	{
		this.state = state;
			
		// Local copy so a concurrent dispose clearing the field cannot cause a null dereference.
		ControllerListener listener = this.listener;
		
		if( listener != null)
			listener.onStateChanged( state);
	}
	
	/**
	 * Inits the controller.
	 */
	
	final void initController()
	{
		try
		{
			ConsoleLogger.println( "WI - block server updates");
			// Server dispatch stays paused from here until dispose resumes it, so every init needs
			// a matching dispose.
			ServerAPI.getInstance().pauseDispatch();
			// SimulationSettings changes the order entry settings on construction and restores
			// them on release.
			simulationSettings = new SimulationSettings();
							
			// The controller is passed as the refresh listener, so quote changes come back through
			// onRefresh.
			quotes = new WhatIfQuoteManager( settings, positionsMonitor, this);
			quotes.setMode( dataProvider);
			priceComputer = new OptionPriceComputer( settings, quotes);
		}	
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - init the price change controller");
		}
		
		// INITED is reported even when initialisation failed.
		setState( ControllerState.INITED);
	}
	
	/** 
	 * Disposes the controller.
	 */
	
	final void dispose()
	{
		try
		{
			// Released in reverse order of creation: the computer before the quote manager it
			// uses, then settings, and dispatch resumes last.
			if( priceComputer != null)
				priceComputer.release();
			if( quotes != null)
				quotes.release();

			if( simulationSettings != null)
				simulationSettings.release();
			
			ConsoleLogger.println( "WI - unblock server updates");
			ServerAPI.getInstance().resumeDispatch();
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - dispose the price change controller");
		}
		
		setState( ControllerState.RELEASED);
		
		// Cleared only after RELEASED is reported, so the listener still receives that final
		// state.
		settings = null;
		positionsMonitor = null;
		listener = null;
	}
	
	/**
	 * Provides the rows collections that will be displayed in the price change dialog.
	 * @return the options collection.
	 */
	
	public ObjectListView getPositions()
	{
		final WhatIfQuoteManager quotes = this.quotes;
		
		return quotes != null ? quotes.getSeries() : null;
	}
	
	/**
	 * Looks up the price for a given instrument. While trading, attempts the last traded price, then the
	 * prior settlement; otherwise attempts the settlement, then the last traded price, then the prior settlement.
	 * @param instrument the instrument whose price is to be retrieved.
	 * @return the price of the given instrument.
	 */
	 
	public double getPrice( Contract instrument)
	{
		// NaN when there is no quote or no field holds a number.
		double price = Double.NaN;
		QuoteModel quote = getQuote( instrument);
		
		if( quote != null)
		{
			if( quote.isTrading())
			{
				price = quote.getValueFor( "ls");
					
				if( !quote.isNumber( price))
					price = quote.getValueFor( "ps");
			}
			else
			{
				price = quote.getValueFor( "st");
				
				if( !quote.isNumber( price))
					price = quote.getValueFor( "ls");
					
				if( !quote.isNumber( price))
					price = quote.getValueFor( "ps");
			}
		}
			
		return price;
	}

	/**
	 * Provides the volatility related information for the given option.
	 * @param option the option whose volatility quote is to be provided.
	 * @param position the position for the given option.
	 * @return the volatility quote for the input option.
	 */
	
	public VolatilityQuote computeVolatility( ContractDetails option, NetPosition position)
	{
		OptionPriceComputer computer = this.priceComputer;

		return computer != null ? computer.computeVolatility( option, position) : null;
	}
	
	/**
	 * Provides the volatility-based information for the given option.
	 * @param option the option whose price is to be computed.
	 * @param volatility the volatility of the given option.
	 * @param underlyingPrice the price of the underlying.
	 * @return the price quote for the given option.
	 */
	
	public PriceQuote computePrice( ContractDetails option, double volatility, double underlyingPrice)
	{
		OptionPriceComputer computer = this.priceComputer;
		
		return computer != null ? computer.computePrice( option, volatility, underlyingPrice) : null;
	}
	
	/**
	 * Looks up a quote for a given contract details.
	 * @param instrument the instrument whose quote is to be found.
	 * @return the quote for a given instrument.
	 */
	
	public QuoteModel getQuote( Contract instrument)
	{
		WhatIfQuoteManager quotes =  this.quotes;
		QuoteModel quote = quotes != null ? quotes.getQuote( instrument) : null;

		// A quote the manager does not hold yet is fetched.
		if( (quote == null) && (quotes != null))
			quote = quotes.fetchQuote( instrument);

		return quote;
	}
	
	/**
	 * Sets the price / value for a given instrument.
	 * @param instrument the instrument whose price / value to be changed.
	 * @param price the price to be changed.
	 */
	
	public void setPrice( Contract instrument, double price)
	{
		// Queued on the "WI" context, so the change is applied after this method returns.
		ContextRegistry.getOrCreateInstance().getContext( "WI").submit( new SetPriceTask( this, instrument, price));
	}
	
	/**
	 * Sets the prices / values for a given instruments.
	 * @param instruments the instruments whose prices / values to be changed.
	 * @param prices the price to be changed.
	 */
	
	public void setPrices( Contract[] instruments, double[] prices)
	{
		ContextRegistry.getOrCreateInstance().getContext( "WI").submit( new SetPricesTask( this, instruments, prices));
	}
	
	/**
	 * Responsible for rows updates about a series of changes, due to a change in the underlying
	 * prices / volatilities or due to an entry in the market values / volatilities columns.
	 */
	
	@Override
	public void onRefresh()
	{
		ControllerListener listener = this.listener;
		
		if( listener != null)
			listener.onPositionsChanged( getPositions());
	}
	
	/**
	 * Performs the value change for a given instrument by filling in the quote model
	 * with values containing the last session or settlement fields.
	 * @param instrument the instrument whose value is being changed.
	 * @param price the new price of the instrument.
	 */
	 
	final void applyPriceChange( Contract instrument, double price)
	{
		try
		{
			WhatIfQuoteManager quotes =  this.quotes;
			QuoteModel quote = (quotes != null) ? quotes.getQuote( instrument) : null;
			SyncSession session = (quotes != null) ? quotes.getQuoteData( instrument) : null;
		
			if( (quote != null) && (session != null))
			{
				// The field written depends on trading state and matches the field getPrice reads
				// first in that state.
				if( quote.isTrading())
					{
						session.addNumeric( "ls", price);
						session.addTimestamp( "lsts", instrument.getElapsed());
					}
				else	
					{
						session.addNumeric( "st", price);
						session.addTimestamp( "stts", instrument.getElapsed());
					}
				
				// "nc" gets the new price minus "ps", e.g. 105 and 100 give 5; skipped when "ps"
				// is not a number.
				double pc = quote.getValueFor( "ps");
				
				if( quote.isNumber( pc))
					session.addNumeric( "nc", price - pc);
					
				session.flush();
			}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - perform price value change for " + instrument + " at " + price);
		}
	}
	
	/**
	 * Performs a bulk price change for given a set of instruments.
	 * @param instruments the instruments whose prices are to be changed.
	 * @param prices the new prices for the given instruments.
	 */
	
	final void applyPriceChanges( Contract[] instruments, double[] prices)
	{
		try
		{
			// Missing arrays or mismatched lengths reject the whole batch; null entries are
			// skipped one by one.
			if( (instruments == null) || (prices == null) || (instruments.length != prices.length))
			{
				FileLogger.log( "WI - invalid input data for changing the instruments price in bulk");
				return;
			}
			
			for( int i = 0; i < instruments.length; i++)
			{
				Contract instrument = instruments[ i];
				double price = prices[ i];
				
				if( instrument != null)
					applyPriceChange( instrument, price);
			}
		}
		catch( Throwable t)
		{
			ErrorReporter.report( t, getClass(), "WI - perform price value change for " + instruments + " at " + prices);
		}
	}
}
