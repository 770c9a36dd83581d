package CVS.indicator.formula;

import CVS.chart.PriceBar;
import CVS.chart.ValueProvider;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;

import java.util.Enumeration;

/**
 * An expression that can be called from within and which operates off a set of local arguments
 * that need to be bound as part of the call.
 */
public class UserFunction
{

  /**
   * Parameters that are bound to the arguments of a call
   */
  private ObjectListView params;
  
  /**
   * Alternative bodies keyed by bar index
   */
  private NullSafeHashtable branches;
  
  /**
   * Top-level function body
   */
  private ValueProvider body;
  
  /**
   * Flag that indicates if this function can be cached or not
   */
  private boolean cacheable;
  
  /**
   * List of local variables
   */
  private ObjectListView locals;

	/**
   * Single constructor
   */
  public UserFunction(ObjectListView params)
  {
  	this.params = params;
  }

	public ObjectListView
		getParams()
	{
		return params;
	}
  
	/**
	 * Marks the flag that indicates if this function can be cached or not	 
	 */
	public void setCacheable(boolean cacheable)
	{
		this.cacheable = cacheable;
	}

	/**
	 * Returns the flag that indicates if this function can be cached or not	 
	 */
	public boolean isCacheable()
	{
		return cacheable;
	}

	/**
	 * Sets the value that is by default returned to the caller site
	 * @param e expression
	 */
	public void setBody(ValueProvider e)
  {
  	this.body = e;
  }
  
  /**
   * Puts a list of local variables of this function
   */
  public void setLocals(ObjectListView locals)
  {
  	this.locals = locals;
  }
  
	public ObjectListView
		getLocals()
	{
  	return locals;
  }
  
	/**
   * Registers an alternative body for the given bar index.
   */
  public void putBranch(int offset, ValueProvider e)
  {
  	if (branches == null) {
  		branches = new NullSafeHashtable();
  	}
  	branches.put(Integer.valueOf(offset), e);
  }
	
	/**
   * Calls this function and dispatches an unpacking of the object array 
   * @param args arguments to be used to calculate this object
   */
  public double evaluate(Object cave, ObjectListView args)
  {
  	// An argument count that differs from the parameter count yields NaN without binding anything.
  	if (params.size() != args.size()) return Double.NaN;
  	// Binding retargets the shared parameter delegates, so each entry of params must be a
  	// DelegateExpr. The binding stays in place after the call, and the next call overwrites it.
  	for (int i = 0; i < params.size(); i++) {
  		((DelegateExpr)params.get(i)).setTarget((ValueProvider)args.get(i));  		
  	}

  	ValueProvider e = body;
  	// Only a branch registered for exactly this bar index replaces the body. Without a bar, the
  	// body is used.
  	if (cave != null) {
  		PriceBar bar = (PriceBar)cave;
  		Integer index = Integer.valueOf(bar.index);
  		ValueProvider selection = branches != null ? (ValueProvider)branches.get(index) : null;
  		e = selection != null ? selection : body;
  	}
  	return e.valueOf(cave);
  }

  /**
   * Selects the branch with the highest index not above the index of the given bar
   */
  public ValueProvider selectBranch(Object cave, ObjectListView args)
  {
  	// Returns null on a count mismatch, before binding anything.
  	if (params.size() != args.size()) return null;
  	for (int i = 0; i < params.size(); i++) {
  		((DelegateExpr)params.get(i)).setTarget((ValueProvider)args.get(i)); 		
  	}

		// Unlike evaluate, this needs a non-null bar and at least one putBranch call, because
		// branches is created lazily.
		PriceBar bar = (PriceBar)cave;
  	int index = bar.index;
  	
  	// Starting at 0 means negative keys are never chosen. For example, with branches 0, 10 and 20
  	// and bar index 15, branch 10 is used. With branches 5 and 10 and index 3, key 0 is looked up,
  	// which gives null unless branch 0 exists.
  	int matchedIndex = 0;
  	for (Enumeration<?> e = branches.keys(); e.hasMoreElements();) {
  		Integer candidateIndex = (Integer)e.nextElement();
  		if (candidateIndex.intValue() <= index) {
  			if (candidateIndex.intValue() > matchedIndex) {
  				matchedIndex = candidateIndex.intValue();
  			}
  		}
  	}
  	
  	// The int is boxed to an Integer, matching the keys stored by putBranch.
  	return (ValueProvider)branches.get(matchedIndex);
  }
}
