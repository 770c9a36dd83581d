/*
 * Keeps per-contract trade fields from FIX market data messages. processMarketData scales each
 * entry's price, stores it under a field chosen by its entry type, and records a session status
 * taken from the SecurityStatusManager. notifyTradeListeners then passes the pending changes to
 * every DepthListener through onStarted and clears them. The copy constructor, used by clone,
 * replays another summary's field groups, and release frees the listener list once before the base
 * class.
 */
package CVS.marketdata.cache;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSource2;
import CVS.quotes.DepthListener;
import CVS.quotes.LabeledInt;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.NamedChar;
import CVS.quotes.NamedDouble;
import CVS.quotes.NamedDouble2;
import CVS.quotes.NamedFlag;
import CVS.quotes.NamedLong;
import CVS.quotes.NamedTimestamp;
import CVS.quotes.QuoteBase;
import CVS.quotes.StringPair;
import CVS.quotes.TimeWindow;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.contract.Contract;

import java.util.Iterator;

class TradeSummary extends QuoteBase
	implements MarketDepthFeed
{
	/**
	 * DepthListeners, notified in index order by notifyTradeListeners.
	 */
	private ObjectList listeners = new ObjectList( 1 );

	// ------------------------------------------------------------------------

	public TradeSummary( Contract topic2 )
	{							
		super( topic2, DataSource2.OPTIONS );
	}

	/**
	 * Copy constructor that copies each field kind of the other summary through the matching set
	 * method.
	 */
	public TradeSummary( TradeSummary other )
	{
		this( other.getContract() );

		DataSetFields fields = other.getFields();

		Iterator fit = fields.booleanFieldIterator();
		
		// A null iterator means the group is absent and is skipped.
		if( fit != null )
			while ( fit.hasNext() )
			{
				NamedDouble2 nb2 = (NamedDouble2)fit.next();
				setPrice(nb2.getName(), nb2.getWeight());
			}

		fit = fields.timeFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				NamedTimestamp nt = (NamedTimestamp)fit.next();
				setTimestamp(nt.getName(), nt.getTimestamp());
			}

		fit = fields.doubleFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				NamedDouble nd = (NamedDouble)fit.next();
				setDouble( nd.getName(), nd.getValue() );
			}

		fit = fields.longFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				NamedLong nl = (NamedLong)fit.next();
				setLong(nl.getName(), nl.getValue());
			}

		fit = fields.intFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				LabeledInt li = (LabeledInt)fit.next();
				setInt( li.getName(), li.getSize() );
			}

		fit = fields.charFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				NamedChar nc = (NamedChar)fit.next();
				setChar( nc.getName(), nc.getCode() );
			}

		fit = fields.stringFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				StringPair nc = (StringPair)fit.next();
				setString( nc.getFirst(), nc.getSecond() );
			}

		fit = fields.objectFieldIterator();
		
		if ( fit != null )
			while ( fit.hasNext() )
			{
				NamedFlag nf = (NamedFlag)fit.next();
				setBoolean( nf.getName(), nf.isActive() );
			}
	}

	@Override
	public void release()
	{
		if( isReleased2() )
			return;

		listeners.release();
		super.release();
	}

	// ------------------------------------------------------------------------

	@Override
	public Object clone()
	{
		// Copies fields only; the new summary starts with no listeners.
		return new TradeSummary( this );
	}

	// ----------------------------------------------------------------------------

	@Override
	public void addListener( DepthListener listener )
	{
		listeners.add( listener );
	}

	@Override
	public void removeListener( DepthListener listener )
	{
		listeners.removeIdentity( listener );
	}

	private void notifyTradeListeners()
	{
		// Clearing after the loop gives every listener the same change set and starts the next
		// message empty.
		DataSetFields fields = getChange();

		// Listeners and clearChanges run only when fields are pending.
		boolean has = ( fields.getFieldCount() > 0 );

		if( !has )
			return;

		for( int i = 0 ; i < listeners.size() ; i++ )
		{
			( (DepthListener)listeners.get( i ) ).onStarted( this, fields );
		}

		clearChanges();
	}
		
	public void handleMessage( FixResponse fxm, SecurityStatusManager mgr )
	{
		processMarketData( fxm, mgr );
	}
    
	public void processMarketData(FixResponse fxm, SecurityStatusManager mgr)
	{
		try
		{
					String Symbol      = "-";
					String Year        = "";
					int Size            = 0;
					double Price       = 0;
					int TYPE            = 0;
	
					int NumberOfTrades = 0;
					double entry=0;
				
					String symbol = fxm.getString( FixTag.TAG_SYMBOL );

					String secType = fxm.getString( FixTag.TAG_SECURITY_TYPE );
					
					// A null security type throws here, skipping all parsing and the session
					// status.
					TtSymbolRecord algoDef = OrderEntryConfig.lookupTtSymbol(symbol, secType.equals( "FUT" ) );
					
					Contract contract = TTSecurityUtils.parseContract( fxm );
			    	
					if ( contract != null )
						setTimestamp( "ts", contract.getElapsed() ); 	

					// With no matching contract, hasValidStatus gets null and returns false, so
					// the message is treated as inactive.
					boolean isActive = mgr.hasValidStatus( contract );
					
					for ( int i = 0; i < fxm.size(); i++ ) 
					{
						  if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_TYPE ) )
						  {
							  // Walks from the first entry type up to the checksum; each entry
							  // type tag starts a group whose price and size follow it.
							  for ( ; ( i < fxm.size() ) && ( !( fxm.getField( i ).getTag().equals( FixTag.TAG_CHECKSUM ) ) ); i++ )
							  {
								  
								  if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_TYPE ) )
								  {
									  // An unparsable type becomes -1, which matches no case, so
									  // that group is ignored.
									  try { TYPE = Integer.parseInt( fxm.getField( i ).getValueString() ); }
									  catch ( NumberFormatException e ) { TYPE = -1; }
									  entry  = 0;
								  }
								  else if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_PX ) )
								  {
                                      String tickdivisor = (secType.equals("FUT")) ? algoDef.futuresConversionParam : algoDef.optionsConversionParam;
                                      
									  // If no symbol record matched, reading its conversion
									  // parameter throws and parsing stops at the catch.
									  double price = TTSecurityUtils.scalePrice( Double.parseDouble( fxm.getField( i ).getValueString() ), tickdivisor ); 
										
									  // Types 2, 4, 5, 7 and 8 map to fixed fields; any other type
									  // is ignored.
									  switch( TYPE )
									  {
										  case 2:
												setPrice("ls", price);
												break;
												
										  case 4:
												setPrice("op", price);
												break;
												
										  case 5:
												setPrice("cl", price);
												break;

										  // with a valid security status the price is stored as "ps", otherwise as settlement
										  case 6:
												// Statuses 18, 19 and 20, or no subscription, are
												// not valid, so the price then goes to "st".
												if(isActive)
													setPrice("ps", price);
												else
													setPrice("st", price);
												break;
												
										  case 7:
												setPrice("hg", price);
												break;
												
										  case 8:
												setPrice("lw", price);
												break;
									  }
								  }
								  else if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_SIZE ) )
								  {
									   Size = Integer.parseInt( fxm.getField( i ).getValueString() );

									   // Only type 2 keeps a size, stored as an int; a non-numeric
									   // size throws.
									   switch( TYPE )
									   {
										   case 2:
										        setInt("lssz", Size);
										        break;
									   }
								  }
							  }
				    }

				}
				
				// Set after the loop, so a failure above leaves it unchanged for this message.
				setString("session_status", (isActive)?"T":"S");
		    } 
		    catch ( Throwable ex )
		    {
		      ErrorReporter.report( ex, getClass() );
		    }

	    // Runs even after a failure, so fields set before it still reach listeners.
	    notifyTradeListeners();
	  }

	  @Override
	  public TimeWindow getThread()
	  {
	    // No TimeWindow is kept; callers get null.
	    return null;
	  }

	  @Override
	  public void halt()
	  {
	  }
	  
	  @Override
	  public boolean checkFormatChanged()
	  {
		  return false;
	  }
}
