package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;

/**
 * Implements a single entry cache that caches ATM values for a given <code>
 * Contract</code>, <code>OptionType</code>, <code>OptionRoot</code>, and 
 * price value. A lookup misses under one of the following conditions:
 * 1) The price provided to the cache is different from its internal value for
 *    the ATM option
 * 2) The underlying or parameters have changed
 */
class AtTheMoneyCache extends LifecycleObject
{
	
	private Contract underlying;
  private OptionType optionType;
  private OptionRoot exerciseStyle;
  private double price;
  private ContractDetails option;
	
	
	public AtTheMoneyCache ()
	{ /* default implementation */ }

	
	@Override
	public void release () 
	{
		if (isReleased2())
		  return;

		this.underlying = null;
		this.optionType = null;
		this.exerciseStyle = null;
		// Double.compare treats NaN as equal to NaN, so a NaN price still hits when the other keys
		// match.
		this.price = Double.NaN;
		this.option = null;
		
	  super.release();
	}
	
	
	/**
	 * Returns the cached option if the underlying, option type, and exercise 
	 * style match their parameters and if the given price matches the internal
	 * cached value. Returns null otherwise.
	 */
	public ContractDetails lookup (Contract underlying, OptionType optionType, OptionRoot exerciseStyle, double price)
	{
		if (optionType == this.optionType &&
        exerciseStyle == this.exerciseStyle &&
        underlying == this.underlying &&
        Double.compare(this.price, price) == 0)
    {
      return this.option;
    }
		
		return null;
		
	}  // lookup
	

  /**
   * Caches the given underlying, optionType, exerciseStyle, price, and option 
   * for future lookups.
   */
  public void store (Contract underlying, OptionType optionType, OptionRoot exerciseStyle, double price, ContractDetails option)
  {
  	this.underlying = underlying;
  	this.optionType = optionType;
  	this.exerciseStyle = exerciseStyle;
  	this.price = price;
  	this.option = option;
  	
  }  // store
	
}
