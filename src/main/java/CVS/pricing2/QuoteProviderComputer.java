package CVS.pricing2;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.BidAskProviderPool;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

/**
 * Keeps one shared quote provider per BidAskMode. Each is acquired from BidAskProviderPool on
 * first use and returned to it on release.
 */
class QuoteProviderComputer
	extends LifecycleObject
{

	// reference to the quote providers
	private QuoteSession[] quoteProviders = new QuoteSession[BidAskMode.values().length];

	
	public QuoteProviderComputer(ComputerBase base) {
	}


	/**
	 * De-referencing the business data associated with this instance.
	 */
	@Override
	public void release ()
	{
		if (isReleased2 ())
		{
			return;
		}	// if

		super.release ();

		try	// to free up providers
		{
			for ( int i = 0; i < this.quoteProviders.length; i++ )
			{
				QuoteSession provider = this.quoteProviders[i];
				if ( provider != null )
				{
					// The slot is cleared before the pool release, so the provider is never handed
					// back twice.
					this.quoteProviders[i] = null;
					BidAskProviderPool.getInstance().release(provider);
				}	// if
			}	// for
		}	// try
		catch ( Throwable ex )
		{
			ErrorReporter.report(ex, getClass(), "PC - release the quotes providers");
		}	// catch
	}	// release


	/**
	 * Get a quote instance compliant with the given parameter.
	 * @param instrument the contract to get the quote for
	 * @param level the wished quotes level
	 * @return the quote
	 */
	protected QuoteModel getQuote ( Contract instrument, BidAskMode level )
	{
		// The provider for the level is acquired even when the instrument is null.
		QuoteSession handler = getQuoteProvider(level);

		if (instrument == null)
		{
			return null;
		}	// if

		// A null is returned when the provider could not be acquired or this computer is released.
		return (handler == null) ? null : handler.getQuote(instrument);
	}	// getQuote


	/**
	 * Get a quote provider matching the given symbology.
	 * The quote providers are shared by all the pricers
	 * @param level the quotes symbology
	 * @return a shared instance of an auto-updated quote provider
	 */
	private QuoteSession getQuoteProvider ( BidAskMode level )
	{
		// This blocks new pool acquisitions after release, when they would no longer be returned.
		if (isReleased2 ())
		{
			return null;
		}	// if

		QuoteSession handler = null;
		try	// to retrieve pre-existing instance of the quote provider
		{
			int N = level.ordinal();
			handler = this.quoteProviders[N];
			if ( handler == null )
			{
				// The acquired provider belongs to this instance until release().
				handler = BidAskProviderPool.getInstance().acquire(level);
				this.quoteProviders[N] = handler;
			}	// if
		}	// try
		catch ( Throwable ex )
		{
			ErrorReporter.report(ex, getClass(), "PC - get quotes provider for level: " + level);
		}	// catch

		return handler;
	}	// getQuoteProvider

}	// QuoteProviderComputer
