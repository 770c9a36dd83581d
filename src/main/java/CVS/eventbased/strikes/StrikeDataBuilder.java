/*
 * Builds a list of StrikeData rows for one instrument, ordered by strike. The option chain cache
 * is asked for the strike options of the underlying, which is an OptionContract built from the
 * first chain type when one exists. Those options are grouped by ContractCode into put/call pairs,
 * and any missing side is filled in. The codes are then sorted by number, quotes are registered
 * for every contract, one StrikeData is created per code and the quotes are unregistered again.
 * Each stage reports its own failures through ErrorReporter and goes on with what it has, so an
 * error gives a partial or empty list instead of an exception.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.InstrumentHolder;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.quotes.BidAskMode;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.HashMap;

class StrikeDataBuilder extends LifecycleObject
{
	private Contract instrument;
	/**
	 * Handed unchanged to every StrikeData this builder creates.
	 */
	private SessionData sink;
	
	public StrikeDataBuilder(Contract instrument, SessionData sink)
	{
		this.instrument = instrument;
		this.sink = sink;
	}
	
	@Override
	public void release()
	{
		// Returns early once released, so a second call does not clear the fields or call
		// super.release() again.
		if (isReleased2()) return;
		
		instrument = null;
		sink = null;

		super.release();
	}
	
	@SuppressWarnings("unchecked")
	public ObjectList buildStrikes()
	{
		// Returned even when fetching fails, so callers get an empty list rather than null.
		ObjectList strikes = new ObjectList(12);
		
		try
		{
			HashMap options = fetchOptions(instrument);
			ObjectList codes = toSortedList(options);
			
			// Quotes are registered before the rows are created; the unregister call below uses
			// the same codes view and map, so it releases the same contracts in the same mode.
			registerAll(codes.getView(), options);

			for (ContractCode code: (Iterable<ContractCode>) codes)
			{
				// first holds the put and second the call, as fetchOptions and assureOptions fill
				// them.
				PairHolder holder = (PairHolder) options.get(code);
				strikes.add(new StrikeData(sink, code, holder.first, holder.second));
			}

			unregisterAll(codes.getView(), options);
			
			// The rows keep the holder's contract objects, not the map or list, so both can be
			// dropped here.
			codes.release();
			options.clear();
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(),"EB - build strikes data");
		}
		
		return strikes;
	}

	@SuppressWarnings("unchecked")
	private HashMap fetchOptions(Contract contract)
	{
		HashMap options = new HashMap();
		
		try
		{
			// A failure in the inner try only loses the chain-type lookup: underlying then stays
			// the instrument itself.
			OptionChainCache cache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
			Contract underlying = contract;
			
			try
			{
				ObjectListView chainTypes = cache.getChainTypesFor(contract);
				
				if (chainTypes != null && chainTypes.size() > 0)
				{
					OrderCodeEntry entry = (OrderCodeEntry) chainTypes.first();
					// Only the first chain-type entry is used; its details define the option
					// contract whose strikes are fetched.
					underlying = new OptionContract((InstrumentHolder) contract, entry.getDetails(), null, 0L);
				}
			}
			catch (Throwable x)
			{
				ErrorReporter.report(x, getClass(),"EB - determine underlying");
			}
			
			ObjectListView strikeOptions = cache.getStrikeOptions(underlying);
			
			if (strikeOptions != null)
			{
				try
				{
					for (int i = 0; i < strikeOptions.size(); ++i)
					{
						ContractDetails option = (ContractDetails) strikeOptions.get(i);						
						// Options that yield equal ContractCode keys are merged into one holder,
						// one per side.
						ContractCode code = new ContractCode(option.getCode(), option.getTimestamp());
						
						PairHolder holder = (PairHolder) options.get(code);
						
						if (holder == null)
						{
							holder = new PairHolder(this);
							options.put(code, holder);
						}
						
						// Any type other than PUT is treated as a call; a later option of the same
						// side and key overwrites the earlier one.
						if (option.getOptionType() == OptionType.PUT)
						{
							holder.first = option;
						}
						else
						{
							holder.second = option;
						}
					}
				}
				catch (Throwable x)
				{
					ErrorReporter.report(x, getClass(),"EB - organize options");
				}
			}
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(),"EB - fetch options");
		}
		
		// Runs even after a failure above, on whatever pairs were collected so far.
		assureOptions(options);
			
		return options;
	}

	private void assureOptions(HashMap options)
	{
		try
		{
			for (Object element : options.values())
			{
				PairHolder holder = (PairHolder) element;
				
				// A missing call is built from the put's contract, settlement root and timestamp
				// as a CALL, and a missing put is built from the call in the same way.
				if (holder.second == null)
				{
					InstrumentHolder futureContract = (InstrumentHolder) holder.first.getContract2();
					OptionRoot root = holder.first.getSettlement();
					long timestamp = holder.first.getTimestamp();
					
					holder.second = new OptionContract(futureContract, root, OptionType.CALL, timestamp);
				}
				else if (holder.first == null)
				{
					InstrumentHolder futureContract = (InstrumentHolder) holder.second.getContract2();
					OptionRoot root = holder.second.getSettlement();
					long timestamp = holder.second.getTimestamp();
					
					holder.first = new OptionContract(futureContract, root, OptionType.PUT, timestamp);
				}
			}
			
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(),"EB - assure options");
		}		
	}
	
	@SuppressWarnings("unchecked")
	private ObjectList toSortedList(HashMap options)
	{
		// Holds only the keys; the sorted order of this list is the order of the final rows.
		ObjectList list = new ObjectList(options.size());
		
		for (Object key: options.keySet())
		{
			list.add(key);
		}
		
		Sorter.sort(list, new StrikeComparator(this));
		
		return list;
	}
	
	private void registerAll(ObjectListView codes, HashMap options)
	{
		try
		{
			// Capacity of two per code, because each holder gives its put and then its call.
			ObjectList contracts = new ObjectList(codes.size() * 2);
			
			for (Object code: codes)
			{			
				PairHolder holder = (PairHolder) options.get(code);
				contracts.add((Contract) holder.first);
				contracts.add((Contract) holder.second);
			}
			
			// The same TOP_BID_ASK mode is used when unregistering, so the two calls match.
			BidAskMode mode = BidAskMode.TOP_BID_ASK;

			StringBuilder sb = new StringBuilder(12);
			
			sb.append("[..]EB:@").append(mode).append(" registering: ");
			printInstruments(sb.toString(), contracts.getView());
			
			ServerAPI.getInstance().getQuoteHandler().fetchQuotes(contracts.getView(), mode);
			
			// The temporary list is released once the quote handler has been called.
			contracts.release();
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass()
					,"EB - register all the options for: "+instrument);
		}
	}

	private void unregisterAll(ObjectListView codes, HashMap options)
	{
		try
		{
			ObjectList contracts = new ObjectList(codes.size() * 2);
			
			for (Object code: codes)
			{			
				PairHolder holder = (PairHolder) options.get(code);
				contracts.add((Contract) holder.first);
				contracts.add((Contract) holder.second);
			}
			
			BidAskMode mode = BidAskMode.TOP_BID_ASK;
			StringBuilder sb = new StringBuilder(12);
			
			sb.append("[..]EB:@").append(mode).append(" unregistering: ");
			printInstruments(sb.toString(), contracts.getView());
			
			ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(contracts.getView(), mode);
			
			contracts.release();
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass()
					,"EB - register all the options for: "+instrument);
		}
	}

	private void printInstruments(String title, ObjectListView list)
	{
		try
		{
			ConsoleLogger.print(title);
			
			for (int i = 0; i < list.size(); ++i)
			{
				// Writes a comma before each item except the first, giving one comma-separated
				// line that is flushed after the loop.
				if (i > 0) ConsoleLogger.print(", ");
				ConsoleLogger.print(list.get(i));
			}
	
			ConsoleLogger.flushLog();
			
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass()
					,"EB - print instruments");
		}
	}

}
