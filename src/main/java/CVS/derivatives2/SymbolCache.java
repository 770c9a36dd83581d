package CVS.derivatives2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Exchange;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeDirectory;
import CVS.contract.ExchangeSegment;
import CVS.contract.SecurityRecord;
import CVS.contract.SymbolTable;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/*****************************************************************************
Manages data cached for symbols:
 -keeps a map from symbol name to its content;
 -keeps a table of the exchanges on which each symbol is listed;
 -keeps a table of the symbol contents within exchanges;
 -keeps, per exchange, the symbol contents that belong to a segment
*****************************************************************************/

public class SymbolCache
extends LifecycleObject
{
	private Hashtable symbolsByName;					//mapping from symbol name to symbol content;

	private SymbolTable exchangesBySymbol;				//symbol to exchange mapping
	
	/**
	 * Holds clones of the records put without a segment, so each exchange keeps its own copy apart
	 * from the global one.
	 */
	private SymbolTable exchangeSymbols;				//symbol contents within exchanges
	
	/**
	 * Keyed by exchange name; a store is created on the first segmented put for that exchange.
	 */
	private Hashtable storesByExchange;					//segment stores by exchange name
	
	private DerivativeSymbolCache index;				//index for derivatives
	
	public SymbolCache()
	{
		//build symbol content map
		symbolsByName = new Hashtable();
		
		//build symbol map
		exchangesBySymbol = new SymbolTable();
		
		//build symbol content map for exchanges
		exchangeSymbols = new SymbolTable();
		
		//build segment stores map
		storesByExchange = new Hashtable();
		
		//build index
		index = new DerivativeSymbolCache();
	}
	
	//clears all state
	public void clear()
	{
		//clear index
		index.clearGroups();
		
		//clear all symbol stores
		synchronized(storesByExchange)
		{
			// Each store is released before the map is emptied, so its segment tables are cleared
			// too.
			Enumeration stores = storesByExchange.elements();
			while (stores.hasMoreElements() == true)
			{
				ExchangeSymbolStore store = (ExchangeSymbolStore)stores.nextElement();
				store.release();
			}
			
			storesByExchange.clear();
		}
		
		//flush contents of map
		exchangesBySymbol.clearAll();
		
		//flush exchange symbols
		exchangeSymbols.clearAll();
		
		//flush symbol content
		symbolsByName.clear();
	}
	
	@Override
	public void release()
	{
		// clear() must run before the index and tables are released, since it still calls into
		// them.
		if (isReleased2() == true)
			return;
	
		//clear state
		clear();
		
		//destroy index
		index.release();
		
		//destroy symbol maps
		exchangesBySymbol.release();
		
		//destroy exchange symbols
		exchangeSymbols.release();
		
		super.release();
	}
	
	//returns the derivatives index
	public DerivativeSymbolCache getIndex()
	{ return index; }
	
	//put symbol content in global map (no exchange)
	public void putSymbol(Exchange3 exchange, String symbol, SecurityRecord rec)
	{ putSymbol(exchange, null, symbol, rec); }
	
	//put symbol content in appropriate maps
	public void putSymbol(Exchange3 exchange, ExchangeSegment segment, String symbol, SecurityRecord rec)
	{
		try
		{
			// Without a segment the record goes to the global map and, with an exchange, to both
			// exchange tables; with a segment it goes only to that exchange's store and never to
			// the global map. A segment without an exchange is dropped.
			if (segment == null)
			{
				//symbol and its name
				symbolsByName.put(symbol, rec);
				
				//symbol within exchange
				if (exchange != null)
				{
					//symbol within exchange
					exchangesBySymbol.putSymbol(exchange, symbol, rec);
					
					//save a clone of the record for the exchange
					SecurityRecord tmpRec = (SecurityRecord)rec.clone();
					// Extras are copied onto the clone as a separate step after clone().
					tmpRec.getExtras().copyFrom(rec.getExtras());
					tmpRec.markDirty();
					exchangeSymbols.putSymbol(exchange, symbol, tmpRec);
				}
			}
			else
			{
				//in case of a segment, just save the content
				if (exchange != null)
				{
					//mark the record
					rec.markDirty();
					
					//get store for exchange
					ExchangeSymbolStore store = (ExchangeSymbolStore)storesByExchange.get(exchange.getName());
					
					//create store if needed
					if (store == null)
					{
						store = new ExchangeSymbolStore(exchange);
						storesByExchange.put(exchange.getName(), store);
					}
					
					//put segmented symbol content
					store.putSymbol(segment, symbol, rec);
				}
			}
		}
		catch(Throwable e)
		{
			// Errors are reported and swallowed; maps written before the failure keep their
			// entries.
			ErrorReporter.report(e, getClass(), "EQT - put symbol in map");
			//do not rethrow
		}
	}
	
	//return the SecurityRecord for a symbol
	public SecurityRecord getSymbol(String symbol)
	{
		SecurityRecord res = null;
		
		try
		{
			//get the default exchange for the symbol
			Exchange3 dftExch = defaultExchange(symbol);
			// The default exchange's record is returned, which can differ from the global record
			// under the same name.
			if (dftExch == null)
			{
				//if there is no exchange for the symbol then use the global value
				res = (SecurityRecord)symbolsByName.get(symbol);
			}
			else
			{
				//otherwise, get the record from the default exchange
				res = (SecurityRecord)exchangesBySymbol.getSymbol(dftExch, symbol);
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - get symbol in map");
			//do not rethrow
		}
		
		return res;
	}
	
	//return the SecurityRecord for a symbol at an exchange (with optional segment)
	public SecurityRecord getSymbol(Exchange3 exchange, ExchangeSegment segment, String symbol)
	{
		SecurityRecord res = null;
		
		try
		{
			// No exchange gives the global record, no segment gives the exchange's clone,
			// otherwise the segment store's record, or null if the exchange has no store.
			if (exchange == null)
				//if there is no exchange, just return the global value
				res = (SecurityRecord)symbolsByName.get(symbol);
			else
			{
				if (segment == null)
					//if there is no segment, just return the entire content of the exchange
					res = (SecurityRecord)exchangeSymbols.getSymbol(exchange, symbol);
				else
				{
					//if there is a segment then search for the symbol's content within the segment
					
					//get store for exchange
					ExchangeSymbolStore store = (ExchangeSymbolStore)storesByExchange.get(exchange.getName());
					
					if (store != null)
					{
						//get symbol content
						res = store.getSymbol(segment, symbol);
					}
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - get symbol in map");
			//do not rethrow
		}
		
		return res;
	}
	
	//return all the SecurityRecords for symbols listed on an exchange
	public ObjectList symbolsAt(Exchange3 exch)
	{
		ObjectList res = null;
		
		try
		{
			//get the symbols at an exchange
			res = exchangeSymbols.getSymbols(exch);
			
			//use the global state for symbol entries with the same short code
			if (res != null)
			{
				for (int i = 0; i < res.size(); ++i)
				{
					//get symbol
					SecurityRecord oldSr = (SecurityRecord)res.get(i);
					
					//get the latest state of the symbol
					SecurityRecord newSr = (SecurityRecord)symbolsByName.get(oldSr.getSymbolName());
					if (newSr == null || newSr.getShortCode().equals(oldSr.getShortCode()) == false)
						continue;
					
					//set latest state
					res.set(newSr, i);
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - get symbols at exchange");
			//do not rethrow
		}
		
		return res;
	}
	
	//return the SecurityRecords for symbols listed on an exchange, which satisfy an additional filter
	public ObjectList symbolsAt(Exchange3 exch, SymbolFilter filter)
	{
		//get symbols at exchange
		ObjectList res = symbolsAt(exch);
		
		// A null filter returns the unfiltered list; an error while filtering also returns it.
		if (res != null && filter != null)
		{
			try
			{
				//build the list of accepted symbols
				ObjectList accepted = new ObjectList();
				
				for (int i = 0; i < res.size(); ++i)
				{
					//get symbol
					SecurityRecord sr = (SecurityRecord)res.get(i);
					
					//check filter
					if (filter.accepts(sr) == true)
						//add to accepted list
						accepted.add(sr);
				}
				
				//release the ObjectList and return the accepted list
				res.release();
				// The source list was released above, so only the filtered list may be used from
				// here.
				res = accepted;
			}
			catch(Throwable e)
			{
				ErrorReporter.report(e, getClass(), "EQT - get filtered symbols at exchange");
				//do not rethrow
			}
		}
		
		return res;
	}
	
	//returns an iterator for all the SecurityRecord available globally
	public Iterator allSymbols()
	{
		Iterator res = null;
		
		try
		{
			//returns the values() iterator for the symbols map
			res = symbolsByName.values().iterator();
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - get symbols");
			//do not rethrow; the caller shall check that the iterator is != null
		}
		
		return res;
	}
	
	//checks that there is at least one symbol listed in the symbol cache for which a filter evaluates to true
	public boolean hasSymbol(SymbolFilter filter)
	{
		boolean res = false;
		
		try
		{
			//get iterator
			Iterator iter = allSymbols();
			
			if (iter != null)
			{
				if (filter != null)
				{
					//perform the search
					while (iter.hasNext() == true)
					{
						//get record
						SecurityRecord sr = (SecurityRecord)iter.next();
						
						//perform check
						if (filter.accepts(sr) == true)
						{
							res = true;
							break;
						}
					}
				}
				else
					res = true;
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - has filtered symbols");
			//do not rethrow
		}
		
		return res;
	}
	
	//return the default exchange for a symbol or NULL if no exchanges have been registered; the default
	//exchange is determined as follows:
	// 1. if there is only one exchange where the symbol is traded, then use it
	// 2. if the symbol is listed on the directory's default exchange, then use it
	// 3. if a global record exists for the symbol, then look up the exchange by its short code
	// 4. otherwise use the first exchange in the list
	public Exchange3 defaultExchange(String symbol)
	{
		Exchange3 res = null;
		
		try
		{
			//get the symbol entry
			ObjectList entry = exchangesBySymbol.findKeysWithSymbol(symbol);
			// With no registered exchange this returns null, and getSymbol(String) then falls back
			// to the global map.
			if (entry == null || entry.size() == 0)
				return null;
			
			//simple case
			if (entry.size() == 1)
				return (Exchange3)(Exchange)entry.first();
			
			//get the default exchange for the ExchangeDirectory
			Exchange3 dftExch = ExchangeDirectory.getInstance().getDefaultExchange();
			// Step 2; membership is checked with indexOf on the directory's default exchange.
			if (entry.indexOf(dftExch) >= 0)
				//if the symbol is listed in the exchange that is to be used by default then select it as the default exchange
				res = dftExch;
			else
			{
				//otherwise look up the exchange by the short code of the global record
				SecurityRecord rec = (SecurityRecord)symbolsByName.get(symbol);
				if (rec != null)
				{
					//get shortcode
					String shortCode = rec.getShortCode();
					// Step 3; the exchange is taken from exchangesBySymbol by the global record's
					// short code.
					res = (Exchange3)exchangesBySymbol.getKey(shortCode);
				}
				else
				
					//in the absence of any trace, use the first exchange in the list
					res = (Exchange3)entry.first();
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "EQT - get default exchange for symbol");
			//do not rethrow
		}
		
		
		return res;
	}
}
