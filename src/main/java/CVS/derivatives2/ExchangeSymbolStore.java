package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeSegment;
import CVS.contract.SecurityRecord;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Hashtable;

/******************************************************************************
Manages all records that belong to the segments of an exchange
******************************************************************************/

class ExchangeSymbolStore
extends LifecycleObject
{
	private Exchange3 exchange;							//exchange
	/**
	 * Segment name to segment; a later segment with the same name replaces the earlier one.
	 */
	private Hashtable recordsByKey;						//segments by key
	/**
	 * Segment name to a Hashtable of symbol to record.
	 */
	private Hashtable symbolsByKey;						//records by symbol by segment key
	
	public ExchangeSymbolStore(Exchange3 exchange)
	{
		this.exchange = exchange;
		
		//build segment map
		recordsByKey = new Hashtable(2);
		
		//build data map
		symbolsByKey = new Hashtable(2);
	}
	
	@Override
	public void release()
	{
		if (isReleased2() == true)
			return;
	
		// Same lock as the get-or-create in putSymbol, so no segment table is added while the
		// tables are cleared.
		synchronized(symbolsByKey)
		{
			Enumeration segments = symbolsByKey.elements();
			while (segments.hasMoreElements() == true)
			{
				Hashtable records = (Hashtable)segments.nextElement();
				records.clear();
			}
			
			symbolsByKey.clear();
		}
		
		recordsByKey.clear();
		exchange = null;
		super.release();
	}
	
	public void putSymbol(ExchangeSegment segment, String symbol, SecurityRecord rec)
	{
		if (segment == null)
			return;
		
		// A null symbol or record makes Hashtable throw; that is reported and nothing is stored.
		try
		{
			//save segment in map
			recordsByKey.put(segment.getSegmentName(), segment);
			
			//find record hash
			Object segmentHash = null;
			// Get-or-create must be atomic, or two threads could each create a table and one would
			// lose its records.
			synchronized(symbolsByKey)
			{
				segmentHash = symbolsByKey.get(segment.getSegmentName());
				if (segmentHash == null)
				{
					segmentHash = new Hashtable();
					symbolsByKey.put(segment.getSegmentName(), segmentHash);
				}
			}
			
			//save record for symbol
			((Hashtable)segmentHash).put(symbol, rec);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - put symbol: " + symbol);
			//do not rethrow
		}
	}
	
	public SecurityRecord getSymbol(ExchangeSegment segment, String symbol)
	{
		SecurityRecord res = null;
		
		if (segment != null)
		{
			//get segment records
			Hashtable segmentHash = (Hashtable)symbolsByKey.get(segment.getSegmentName());
			if (segmentHash != null)
			{
				//get record by symbol
				res = (SecurityRecord)segmentHash.get(symbol);
			}
		}
		
		return res;
	}
}
