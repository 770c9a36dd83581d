package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.contract.UnderlyingResolver;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.OptionChainCache;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

/**
 * Finds ATM, most recently traded, etc. options for implied volatility 
 * calculations.
 */
class OptionsMonitor extends LifecycleObject
{
	
	//settings
	private StrikeComparator strikeComparator;
	
	//quote
	private QuoteSession priceSource;
	private AtTheMoneyCache atTheMoneyCache;
	private OptionListCache listCache;
	

	
	public OptionsMonitor (QuoteSession priceSource)
  {
    this.priceSource = priceSource;
    
    this.strikeComparator = new StrikeComparator(this);
    
    this.atTheMoneyCache = new AtTheMoneyCache();
    this.listCache = new OptionListCache();
  }

	
	@Override
	public void release () 
	{
		if (isReleased2())
		  return;

		this.listCache.release();
		this.atTheMoneyCache.release();
		
		this.priceSource = null;

	  super.release();
	}
	
	
  /**
   * Returns a list of the options of the given type in the series, sorted by
   * increasing strike, or null if none are available. Results are cached.
   */
  public ObjectList getOptionsList (Contract underlying, OptionType type, OptionRoot root, Maturity maturity) 
  {
  	// Check the cache for stored values
  	ObjectListView cached = listCache.lookup(underlying, type, root);
  	// A series already known to have no options returns null without another fetch.
  	if (cached == OptionListCache.EMPTY_LIST)
  	{
  		return null;
  	}
  	else if (cached != null)
  	{
  		// A copy is returned so the caller can release it without releasing the cached list.
  		ObjectList copy = new ObjectList(cached.size());
  		copy.addAll(cached);
  		return copy;
  	}
  	
  	// Fetch the options
  	
    OptionChainCache chainCache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
    // The chain is looked up by a position built from the underlying, root and maturity.
    Contract resolved = (Contract)UnderlyingResolver.createPosition(underlying, root, maturity, null, 0L);
    ObjectList list = null;
    
    ObjectListView optionSet = chainCache.getOptionSet(resolved);
    if (optionSet != null)
    {
      // The capacity is half the set because the filter below keeps a single option type.
      list = new ObjectList(optionSet.size()/2);  // a chain holds both puts AND calls
      for (int i = 0; i < optionSet.size(); i ++)
      {
        ContractDetails option = ((ContractDetails)optionSet.get(i));
        
        if (type == option.getOptionType())
          list.add(option);
        
      }
      
      // Sorted ascending by getTimestamp(). findStrikeIndex and the estimator's partitioning
      // depend on this order.
      Sorter.sort(list, strikeComparator);
    }
    
    // Store the results in the cache
    listCache.store(underlying, type, root, 
                    list == null ? OptionListCache.EMPTY_LIST : list.getView());
    
    return list;
    
  }  // getOptionsList
  
  
  /**
   * Returns a quote data representing the most recent trade for the given 
   * option within the given type within the given series. Returns null if no
   * matches exist.
   */
  public QuoteModel getMostRecentlyTraded (ContractDetails option) 
  { 
  	QuoteModel result = null;
  	
  	try
  	{
  		QuoteSession source = this.priceSource;
  		if (source == null)
  			return result;
  		
  		OptionType type = option.getOptionType();
  		Contract underlying = option.getUnderlying();
  		
  		ObjectList chain = getOptionsList(option.getContract2(), type, 
  			                                option.getSettlement(), ContractUtil.getSeries(option));
  		if (chain == null)
  			return result;
  		
  		// Get the current underlying price to center the search for the most recent trade
      double price = Volatilities.lsValue(source.getQuote(underlying));
      
      // Find the option nearest the underlying price
      int index = findStrikeIndex(chain.getView(), price);
      // The search window follows the chain index. With index 10 in a 30-entry chain, a PUT
      // searches 5..11 and a CALL searches 9..15. When index is negative, the whole chain is
      // searched.
      int window = 5;
      int start = 0;
      int end = chain.size()-1;
      
      // Just pick an area in the list to search for the most recent trade
      if (index >= 0)
      {
      	if (type == OptionType.PUT)
      	{
      		start = Math.max(index-window, 0);
      		end = Math.min(index+1, chain.size()-1);
      	}
      	else
      	{
      		start = Math.max(index-1, 0);
      		end = Math.min(index+window, chain.size()-1);
      	}
      }
      
  		// Create contracts
  		long latest = 0;
  		ObjectList contracts = new ObjectList(end-start+1);
  		for (int j = start; j <= end; j ++)
  			contracts.add((Contract)chain.get(j));
  		
      // Request option quotes for specific strikes and pick the most recent
  		ObjectList quotes = source.requestQuotes(contracts.getView());
  		if (quotes != null)
  		{
    		for (int j = 0; j < quotes.size(); j ++)
    		{
      		QuoteModel candidate = (QuoteModel)quotes.get(j);
      		// A quote counts only when its mid price is numeric.
      		if (candidate.isNumber(Volatilities.midPrice(candidate)))
      		{
        		if (result == null)
        		{
        			result = candidate;
        			latest = Volatilities.timestampOf(candidate);
        		}
        		else
        		{
          		long timestamp = Volatilities.timestampOf(candidate);
          		// Strictly greater, so when timestamps are equal the earlier quote in the list is
          		// kept.
          		if (timestamp > latest)
          		{
            		latest = timestamp;
                result = candidate;
          		}
        		}
      		}
    		}
  		}
  		
  		contracts.release();
  		chain.release();
  	}
  	catch (Throwable ex)
  	{
  		ErrorReporter.report(ex, getClass(), "OPC - get most recently traded option in group");
  	}
  	
  	return result;
  	
  }  // getMostRecentlyTraded
  
  
  /**
   * Returns the option of the same type and series whose strike is closest to
   * the current underlying price. Returns null if no options are found.
   */
  public ContractDetails getAtTheMoneyOption (ContractDetails option) 
  {
  	ContractDetails atm = null;
  	
  	try
  	{
  		OptionType type = option.getOptionType();
  		Contract underlying = option.getUnderlying();
  		Contract contract = option.getContract2();
  		OptionRoot root = option.getSettlement();
  		Maturity maturity = ContractUtil.getSeries(option);
  		
  		// Get the current underlying price to center the search
      double price = Volatilities.lsValue(priceSource.getQuote(underlying));

      // Check the cache for stored values
      atm = atTheMoneyCache.lookup(contract, type, root, price);
      if (atm != null)
    	{
    		return atm;
    	}
      
      // Lookup the sorted list of options in the series
  		ObjectList chain = getOptionsList(contract, type, root, maturity);
  		if (chain == null)
  			return null;
      
      // Search the option list to pick the approximate current position
      int index = findStrikeIndex(chain.getView(), price);
      
      atm = (ContractDetails)chain.get(index);
      
      // Store the value for later lookups
      atTheMoneyCache.store(contract, type, root, price, atm);
  		
  		chain.release();
  		
  	}
  	catch (Throwable ex)
  	{
  		ErrorReporter.report(ex, getClass(), "Options monitor - option at money for " + option);
  	}
  	
  	return atm;
  	
  }  // getAtTheMoneyOption
  
  
  /**
   * Returns the strike value for the given option at the given price.
   * Returns 0 if there is a problem parsing the option's code.
   */
  public long parseStrike (ContractDetails option, double price) 
  { 
    long strike = 0;
    try
    {
      // The code is formatted for this price. The strike is read from the seven characters at
      // indexes 2 to 8: "XX0012345" gives 12345.
      String code = PriceCodec.formatPrice(option.getCode(), price);
      
      // The strike is held in characters 2 to 8 of the code
      strike = Long.parseLong(code.substring(2,9));
      
      // A '-' at index 9 marks a negative value
      if (code.length() > 9)
      {
        if (code.charAt(9) == '-')
          return -strike;
      }
    }
    catch(Throwable x)
    {
      // Non-digit or short codes land here. 0 then doubles as the error marker, so a real zero
      // strike is also treated as a parse failure.
      ErrorReporter.report(x, getClass(), "PTR - options monitor - determine strike");
    }
    
    return strike;
  }  // parseStrike
  
  
  /**
   * Searches the given array and returns the index of the element with the
   * closest strike. A return value of -1 means the list was empty or there 
   * was a problem.
   * <br><br>
   * PRECONDITION:  'options' is a monotonic increasing array of ContractDetails, sorted by strike.
   * POSTCONDITION:  If an index is returned, it is a valid value into the 'options' array
   * POSTCONDITION:  If there is a tie in index position i and i+1, then i+1 becomes the 
   * result, for all cases.
   */
  public int findStrikeIndex (ObjectListView options, double price) 
  {    
    if (options.size() == 0)
      return -1;
    
    // The target strike is parsed from the first option's code at 'price' and then compared with
    // each option's getTimestamp().
    long strike = parseStrike((ContractDetails)options.first(), price);
    if (strike == 0)
    	return -1;  // parse error
    
    int index = -1;
    
    // Find the first option whose strike is at or above the target
    for (int i = 0; i < options.size(); i ++)
    {
    	ContractDetails candidate = (ContractDetails)options.get(i);
    	if (candidate.getTimestamp() >= strike)
    	{
    		index = i;
    		break;
    	}
    }
    
    // When every value is below the target, the last index is used. An index of 0 is kept without
    // comparison.
    if (index < 0)
    	index = options.size()-1;
    else if (index > 0)
    {
    	ContractDetails prev = (ContractDetails)options.get(index-1);
    	ContractDetails curr = (ContractDetails)options.get(index);
    	
    	// Go one back if the previous strike is closer
    	if (strike - prev.getTimestamp() < curr.getTimestamp() - strike)
    		index --;
    }
    
    return index;
    
  }  // findStrikeIndex
  

}
