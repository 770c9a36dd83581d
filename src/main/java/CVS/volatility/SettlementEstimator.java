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
import CVS.G.greeks.OptionValuator;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

import java.util.HashMap;

/**
 * Estimates the settlement price of an option from the settlement prices of the
 * two nearest options of the same type in its series. The estimate is a linear
 * interpolation (or extrapolation) over the values computed by OptionValuator.
 * The estimated value is returned as a double.
 */
class SettlementEstimator extends LifecycleObject
{
	
	/**
	 * Estimates an option's settlement from two nearby options in the same chain. Any failure
	 * gives Double.NaN rather than an exception.
	 */
	private QuoteSession priceSource;
	private OptionsMonitor optionsMonitor;
	

	public SettlementEstimator (QuoteSession priceSource, OptionsMonitor optionsMonitor)
  {
  	this.optionsMonitor = optionsMonitor;
  	this.priceSource = priceSource;
  }

	
	@Override
	public void release () 
	{
		if (isReleased2())
		  return;

		this.optionsMonitor = null;
		this.priceSource = null;

	  super.release();
	}

	
  /**
   * Returns an estimated settlement price for the given option. If an 
   * estimation cannot be made, the returned value will be Double.NaN.
   * <br><br>
   * POSTCONDITION:  When estimation is successful, settings will be updated
   * to record how the estimate was computed.
   */
  public double estimateSettlement (ContractDetails option, EstimationSettings settings, DebugContext debug) 
  { 
  	// NaN stays the result when the chain is missing, fewer than two priced neighbours are found,
  	// the valuator values are equal, or an exception is caught.
  	double settlement = Double.NaN;
  	
  	try
  	{
  		OptionType type = option.getOptionType();
  		Contract underlying = option.getContract2();
  		OptionRoot root = option.getSettlement();
  		Maturity maturity = ContractUtil.getSeries(option);
  		
  		// The list comes back ordered by getTimestamp() and is not the list held in the monitor's
  		// cache, so releasing it below leaves the cache intact.
  		ObjectList chain = optionsMonitor.getOptionsList(underlying, type, root, maturity);
  		if (chain == null)
  			return settlement;
  		
  		// Partition the options around the given option
  		ObjectList lower = new ObjectList();
  		ObjectList upper = new ObjectList();
  		// Entries of another type are skipped. Entries whose getTimestamp() equals the target's,
  		// including the option itself, go into neither list, so the option is never used to
  		// estimate itself.
  		for (int i = 0; i < chain.size(); i ++)
  		{
        ContractDetails other = (ContractDetails)chain.get(i);
        if (other.getOptionType() != type)
          continue;
        
        // Both lists keep the chain's ascending order: 'lower' ends nearest the target and 'upper'
        // starts nearest it.
        if (other.getTimestamp() < option.getTimestamp())
        	lower.add(other);
        else if (other.getTimestamp() > option.getTimestamp())
        	upper.add(other);
  		}
  		
  		// No nearby values
  		if (lower.size() == 0 && upper.size() == 0)
  			;
  		
  		// Find the nearest two 'upper' options 
  		else if (lower.size() == 0)
  		{
  			// Only higher neighbours exist, so the value is extrapolated from the nearest priced
  			// options above.
  			ObjectList pair = new ObjectList(2);
  			collectFromStart(upper.getView(), pair);
  			if (pair.size() >= 2)
  			{
  				settlement = interpolatePrice((SettlementPoint)pair.first(), 
  				                              (SettlementPoint)pair.last(),
  				                              option, debug);
  				recordEstimation(settings, (SettlementPoint)pair.first(), (SettlementPoint)pair.last());
  			}
  			pair.release();
  		}
  		else if (upper.size() == 0)
  		{
  			// Only lower neighbours exist. collectFromEnd walks backwards, so the pair holds the
  			// nearest priced options below.
  			ObjectList pair = new ObjectList(2);
  			collectFromEnd(lower.getView(), pair);
  			if (pair.size() >= 2)
  			{
  				settlement = interpolatePrice((SettlementPoint)pair.first(), 
  				                              (SettlementPoint)pair.last(),
  				                              option, debug);
  				recordEstimation(settings, (SettlementPoint)pair.first(), (SettlementPoint)pair.last());
  			}
  			pair.release();
  		}
  		
  		// Find the nearest two 'upper' or 'lower' options, closest to the strike
  		else
  		{
  			ObjectList lowerPair = new ObjectList(2);
  			collectFromEnd(lower.getView(), lowerPair);
  			ObjectList upperPair = new ObjectList(2);
  			collectFromStart(upper.getView(), upperPair);
  			
  			// One side may have no priced option, so two from a single side are still accepted
  			// before giving up.
  			if (lowerPair.size() + upperPair.size() >= 2)
  			{
  				if (lowerPair.size() == 0)
  				{
    				settlement = interpolatePrice((SettlementPoint)upperPair.first(), 
    				                              (SettlementPoint)upperPair.last(),
    				                              option, debug);
    				recordEstimation(settings, (SettlementPoint)upperPair.first(), (SettlementPoint)upperPair.last());
  				}
  				else if (upperPair.size() == 0)
  				{
    				settlement = interpolatePrice((SettlementPoint)lowerPair.first(), 
    				                              (SettlementPoint)lowerPair.last(),
    				                              option, debug);
    				recordEstimation(settings, (SettlementPoint)lowerPair.first(), (SettlementPoint)lowerPair.last());
  				}
  				else
  				{
  					// One option from each side is used, so the target's getTimestamp() lies
  					// between the two inputs.
  					settlement = interpolatePrice((SettlementPoint)lowerPair.first(), 
  					                              (SettlementPoint)upperPair.first(),
  					                              option, debug);
  					recordEstimation(settings, (SettlementPoint)lowerPair.first(), (SettlementPoint)upperPair.first());
  				}
  			}
  			
  			lowerPair.release();
  			upperPair.release();
  		}
  		
  		lower.release();
  		upper.release();
  		chain.release();
  	}
  	catch (Throwable ex)
  	{
  		// Errors are reported here and NaN is returned. A null option, or a call after release
  		// when the monitor is null, ends up here.
  		ErrorReporter.report(ex, getClass(), "OPC - estimate the settlement for " + option);
  	}
  	
  	return settlement;
  	
  }  // estimateSettlement
  
  
  /**
   * Returns a HashMap with contracts contained in 'options' as the key and their
   * corresponding QuoteDatas as the value. If the quotes cannot be requested,
   * returns null. 
   * <br><br>
   * PRECONDITION:  Members of 'options' are ContractDetails.
   */
  private HashMap mapQuotes (ObjectListView options) 
  {
    // Returns null only when requestQuotes returns null. Options without a quote are simply absent
    // from the map.
    ObjectList list = new ObjectList(options.size());
    for (int i = 0; i < options.size(); i ++)
    	list.add(((Contract)options.get(i)));

    ObjectList quoteList= priceSource.requestQuotes(list.getView());
    list.release();
    if (quoteList == null)
    	return null;
    
    HashMap map = new HashMap(quoteList.size());
    for (int i = 0; i < quoteList.size(); i ++)
    {
    	QuoteModel quote = (QuoteModel)quoteList.get(i);
    	// Keyed by the quote's getUnderlying(), so a lookup succeeds only when that object equals
    	// the option being searched for.
    	map.put((ContractDetails)quote.getUnderlying(), quote);
    }
    
    quoteList.release();
    return map;
  }  // mapQuotes
	
  
  /**
   * Searches 'options' from the start, looking for the first two options with
   * a valid settlement price. Each one is added to 'result' as a SettlementPoint
   * with the ContractDetails and its settlement price. 
   * <br><br>
   * PRECONDITION:  All members of 'options' are ContractDetails, and all members of 
   * 'results' are 'SettlementPoint'.
   */
  private void collectFromStart (ObjectListView options, ObjectList result) 
  {
  	// When quotes cannot be requested, 'result' is left unchanged and the caller sees fewer than
  	// two entries.
  	HashMap map = mapQuotes(options);
  	if (map == null)
  		return;
  	
  	for (int i = 0; i < options.size(); i ++)
  	{
  		ContractDetails option = (ContractDetails)options.get(i);
  		
  		QuoteModel quote = (QuoteModel)map.get(option);
  		if (quote == null)
  		  continue;
  		
  		double value = Volatilities.stValue(quote);
  		// Options with no quote, or with a non-numeric stValue, are skipped and the search
  		// continues.
  		if (!quote.isNumber(value))
  			continue;
  		else
  		{
  			result.add(new SettlementPoint(this, option, value));
  			// Stops as soon as the pair is full.
  			if (result.size() == 2)
  			  return;  			  
  		}
  	}
  }  // collectFromStart
  
  
  /**
   * Searches 'options' backwards, looking for the first two options with a
   * valid settlement price. Each one is added to 'result' as a SettlementPoint
   * with the ContractDetails and its settlement price. 
   * <br><br>
   * PRECONDITION:  All members of 'options' are ContractDetails, and all members of
   * 'results' are SettlementPoint.
   */
  private void collectFromEnd (ObjectListView options, ObjectList result) 
  {
  	HashMap map = mapQuotes(options);
  	if (map == null)
  		return;
  	
  	// Walking from the end makes result.first() the priced option nearest the end of the list.
  	for (int i = options.size()-1; i >= 0; i --)
  	{
  		ContractDetails option = (ContractDetails)options.get(i);
  		
  		QuoteModel quote = (QuoteModel)map.get(option);
  		if (quote == null)
  		  continue;
  		
  		double value = Volatilities.stValue(quote);
  		if (!quote.isNumber(value))
  			continue;
  		else
  		{
  			result.add(new SettlementPoint(this, option, value));
  			if (result.size() == 2)
  			  return;
  		}
  	}
  }  // collectFromEnd
	
  
  /**
   * Linearly interpolates (or extrapolates) the settlement price of 'option'
   * from the settlement prices of 'w' and 'w1', using the values computed by
   * OptionValuator as the axis. Returns NaN if both computed values are equal.
   * The calculation is logged to 'debug' when it is enabled.
   */
  private double interpolatePrice (SettlementPoint w, SettlementPoint w1, ContractDetails option, DebugContext debug) 
  {
  	double priceW = OptionValuator.priceOption(w.getOption());
  	double priceW1 = OptionValuator.priceOption(w1.getOption());
  	double priceOption = OptionValuator.priceOption(option);

  	double stW = w.getPrice();
  	double stW1 = w1.getPrice();
  	double result = Double.NaN;
  	
  	// Equal valuator values would divide by zero, so NaN is returned instead. Double.compare
  	// treats two NaN values as equal, so they also give NaN.
  	if (Double.compare(priceW, priceW1) != 0)
  	{
      // Linear in the valuator value. With priceW=2, priceW1=4, stW=1.5, stW1=2.5 and
      // priceOption=3, the result is 1.5 + 1*(-1)/(-2) = 2.0. With priceOption=5 it extrapolates
      // to 3.0.
      result = stW + ((priceOption-priceW)*(stW-stW1)/(priceW-priceW1));

      if (debug != null && debug.isEnabled())
      {
        String s = "extrapolate";
        
        // The label is "interpolate" only when priceOption lies strictly between the two values.
        // Equality with either endpoint is logged as "extrapolate".
        if (Double.compare(priceOption, priceW) > 0 && Double.compare(priceOption, priceW1) < 0 ||
        		Double.compare(priceOption, priceW) < 0 && Double.compare(priceOption, priceW1) > 0)
        	s = "interpolate";

        debug.log("Price for " + option + " " + s + "d from " + w.getOption() + " and " + w1.getOption());
        debug.log("       -------------------------");
        debug.log("       ST(" + option + ") = " + s + "( ST(" + w.getOption() + "), " +
                  "ST(" + w1.getOption() + ") )");
        debug.log("       ST(" + option + ") = " + s + "(" + 
                  w + ", " + w1 + " ) = " + formatPrice(option, result));
        debug.log("       -------------------------");
      }
      
    }

  	return result;

  }  // interpolatePrice

  
  /** Formats 'price' using the option's price symbol. */
  private String formatPrice (ContractDetails option, double price) 
  { return PriceCodec.formatValue(((Contract)option).getPriceSymbol(), price); }
  
  
  /** Updates 'settings' to report that the price was estimated from w and w1. */
  private void recordEstimation (EstimationSettings settings, SettlementPoint w, SettlementPoint w1) 
  { 
  	// Each successful estimate overwrites the previous value under this key.
  	settings.setValue(SettingKey.OPTION_ST_ESTIMATION_METHOD,
  	                  "estimated based on " + w.getOption() + " and " + w1.getOption());
  }
  
}
