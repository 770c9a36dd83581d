/*
 * Keeps one contract's bid and offer prices and sizes from FIX market data messages. handleMessage
 * passes each message to processMarketData, which scales each entry's price by the symbol's
 * futures or options conversion parameter and stores it under a bid or offer field. It then calls
 * notifyDepthListeners to hand the pending changes to every DataSetListener and clear them. The
 * copy constructor, used by clone, replays another quote's field groups, and release frees the
 * listener list once before the base class.
 */
package CVS.marketdata.cache;

import CVS.quotes.DataSetFields;
import CVS.quotes.DataSetListener;
import CVS.quotes.DataSource2;
import CVS.quotes.LabeledInt;
import CVS.quotes.NamedChar;
import CVS.quotes.NamedDouble;
import CVS.quotes.NamedDouble2;
import CVS.quotes.NamedFlag;
import CVS.quotes.NamedLong;
import CVS.quotes.NamedTimestamp;
import CVS.quotes.ObservableDataSet;
import CVS.quotes.QuoteBase;
import CVS.quotes.StringPair;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.contract.Contract;

import java.util.Iterator;

class BidAskQuote extends QuoteBase
	implements ObservableDataSet
{
	/**
	 * Registered DataSetListeners, notified in index order by notifyDepthListeners.
	 */
	private ObjectList listeners = new ObjectList(1);

	// ------------------------------------------------------------------------

	public BidAskQuote( Contract topic2 )
	{										  
		super( topic2, DataSource2.OPTIONS );
	}

	/**
	 * Starts from the other quote's contract, then copies each field group through its matching
	 * setter; a group whose iterator is null is skipped.
	 */
	public BidAskQuote( BidAskQuote other )
	{
		this( other.getContract() );

		DataSetFields fields = other.getFields();

		Iterator fit = fields.booleanFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				NamedDouble2 nb2 = (NamedDouble2)fit.next();
				setPrice(nb2.getName(), nb2.getWeight());
			}

		fit = fields.timeFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				NamedTimestamp nt = (NamedTimestamp)fit.next();
				setTimestamp(nt.getName(), nt.getTimestamp());
			}

		fit = fields.doubleFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				NamedDouble nd = (NamedDouble)fit.next();
				setDouble(nd.getName(), nd.getValue());
			}

		fit = fields.longFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				NamedLong nl = (NamedLong)fit.next();
				setLong(nl.getName(), nl.getValue());
			}

		fit = fields.intFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				LabeledInt li = (LabeledInt)fit.next();
				setInt(li.getName(), li.getSize());
			}

		fit = fields.charFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				NamedChar nc = (NamedChar)fit.next();
				setChar(nc.getName(), nc.getCode());
			}

		fit = fields.stringFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				StringPair nc = (StringPair)fit.next();
				setString(nc.getFirst(), nc.getSecond());
			}

		fit = fields.objectFieldIterator();
		if(fit != null)
			while(fit.hasNext())
			{
				NamedFlag nf = (NamedFlag)fit.next();
				setBoolean(nf.getName(), nf.isActive());
			}
	}

	@Override
	public void release()
	{
		// Guards against a second release, so the listener list is freed at most once.
		if(isReleased2())
			return;

		listeners.release();
		super.release();
	}

	// ------------------------------------------------------------------------

	@Override
	public Object clone()
	{
		// The copy shares the contract and fields but starts with an empty listener list of its
		// own.
		return new BidAskQuote( this );
	}

	// ------------------------------------------------------------------------

	@Override
	public void addListener(DataSetListener listener)
	{
		listeners.add( listener );
	}

	@Override
	public void removeListener(DataSetListener listener)
	{
		listeners.removeIdentity( listener );
	}

	private void notifyDepthListeners()
	{
		// Clearing after the loop gives every listener the same change set, and the next message
		// starts from nothing pending.
		DataSetFields fields = getChange();

		// Listeners and clearChanges run only when fields are pending.
		boolean has = (fields.getFieldCount() > 0);

		if(!has)
			return;

		for(int i = 0 ; i < listeners.size() ; i++)
			((DataSetListener)listeners.get(i)).onDataSetUpdated(this, fields);

		clearChanges();
	}
		
	public void handleMessage( FixResponse fxm, SecurityStatusManager mgr )
	{
		processMarketData( fxm, mgr );
	}
    
	public void processMarketData( FixResponse fxm, SecurityStatusManager mgr )
	{
		try
		{
			int Size = 0;
			double Price = 0;
			int TYPE = 0;
			double entry=0;
			
			String symbol = fxm.getString( FixTag.TAG_SYMBOL );
			String secType = fxm.getString( FixTag.TAG_SECURITY_TYPE );
			
			// Looked up once because every price needs its futures or options conversion
			// parameter; a null security type throws here and drops the whole message to the
			// catch.
			TtSymbolRecord algoDef = OrderEntryConfig.lookupTtSymbol(symbol, secType.equals("FUT") );
			
			Contract contract = TTSecurityUtils.parseContract( fxm );
	    	
			// The timestamp is refreshed only when the message maps to a known contract.
			if ( contract != null )
				setTimestamp( "ts", contract.getElapsed() ); 	

			for ( int i = 0; i < fxm.size(); i++ ) 
			{  
				// Fields before the first entry type are skipped; from there the inner loop walks
				// up to the checksum, and each entry type tag starts a group whose price and size
				// follow it.
				if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_TYPE ) )
				{
					while ( ( i < fxm.size() ) && ( !( fxm.getField( i ).getTag().equals( FixTag.TAG_CHECKSUM ) ) ) )
					{
						  if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_TYPE ) )
						  {
								  // An unparsable type becomes -1, which matches no case, so that
								  // group's price and size are ignored.
								  try { TYPE = Integer.parseInt( fxm.getField( i ).getValueString() ); }
								  catch ( NumberFormatException e ) { TYPE = -1; }
								  entry = 0;
						  }
						  else if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_PX ) )
						  {
							  double price = Double.parseDouble( fxm.getField( i ).getValueString() );

							  String tickdivisor = secType.equals( "FUT" ) ? algoDef.futuresConversionParam : algoDef.optionsConversionParam;

							  // For example a raw price of 12345 with a divisor of "100" is stored
							  // as 123.45.
							  price = TTSecurityUtils.scalePrice(price,tickdivisor);
							  
							  // entry type 0 is the bid, 1 the offer
							  switch( TYPE )
							  {
								  case 0:
									 		setPrice( "bd", price );
								        	break;
								        	
								  case 1:
								        	setPrice( "ak", price );
								        	break;
							  }
						  }
						  else if ( fxm.getField( i ).getTag().equals( FixTag.TAG_MD_ENTRY_SIZE ) )
						  {
							   Size =  Integer.parseInt( fxm.getField( i ).getValueString() );

							   // Sizes are stored as longs; entry types other than 0 and 1 are
							   // ignored.
							   switch( TYPE )
							   {
								   case 0:
								   			setLong("bdsz", Size);
										    break;

								   case 1:
								   			setLong("aksz", Size);									
										    break;
							   }
						  }

						  i++;
					}
				}
			}
		}
		catch ( Throwable ex )
		{
			// Any failure, such as a null symbol record or a non-numeric size, stops parsing, but
			// fields set before it still reach listeners below.
			ErrorReporter.report( ex, getClass() );
		}

		notifyDepthListeners();
	}

	@Override
	public boolean checkFormatChanged()
	{
		return false;
	}

}
