package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;

/**
 * Implements an option list cache allowing a single entry at a time.
 */
class OptionListCache extends LifecycleObject
{

  /**
   * Shared marker meaning "no options for this key". getOptionsList compares against it by
   * identity.
   */
  public static final ObjectListView EMPTY_LIST = (new ObjectList(0)).getView(); 

  private Contract underlying;
  private OptionType optionType;
  private OptionRoot exerciseStyle;
  private ObjectList cachedList;
	
	
	public OptionListCache ()
	{ /* default implementation */ }

	
	@Override
	public void release () 
	{
		if (isReleased2())
		  return;

		this.underlying = null;
		this.optionType = null;
		this.exerciseStyle = null;
		if (cachedList != null)
		  cachedList.release();
		this.cachedList = null;
		
	  super.release();
	}
	
	
	/**
	 * Returns a view of the cached list if the underlying, option type, and 
	 * exercise style match their parameters. Returns null otherwise.
	 */
	public synchronized ObjectListView lookup (Contract underlying, OptionType optionType, OptionRoot exerciseStyle)
	{
		// Keys are compared by reference, so an equal but distinct object misses.
		if (optionType == this.optionType &&
        exerciseStyle == this.exerciseStyle &&
        underlying == this.underlying &&
        cachedList != null)
    {
      return cachedList.getView();
    }
		
		return null;
		
	}  // lookup
	

  /**
   * Caches a list of options for contracts.  The view may be null meaning the 
   * item will not be found via the lookup method.  The lookup will return null 
   * until a store has been made.  The contents of 'options' are copied into 
   * the cache.
   */
  public synchronized void store (Contract underlying, OptionType optionType, OptionRoot exerciseStyle, ObjectListView options)
  {
  	this.underlying = underlying;
  	this.optionType = optionType;
  	this.exerciseStyle = exerciseStyle;
  	
  	// The previous list is released before it is replaced. A null 'options' leaves cachedList
  	// null, so later lookups miss.
  	if (cachedList != null)
  	  cachedList.release();

  	if (options != null)
  	{
    	cachedList = new ObjectList(options.size());
    	cachedList.addAll(options);
  	}
  	else
  	  cachedList = null;
  	
  }  // store
	
}
