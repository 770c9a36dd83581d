package CVS.indicator.formula;

import CVS.chart.ValueProvider;

/**
 * Defines an array element. The array itself behaves as a delegate expression and keeps a set of
 * delegate elements that are created as indices are requested. Setting a target on the array passes
 * that target on to each element.
 */
public class ArrayVariable
	extends DelegateExpr
{
	private FunctionContext context;

 	private DelegateExpr elements[];
  
  /**
   * @param context context in which copies of function usages are registered
   */
	public ArrayVariable(FunctionContext context)
	{
		this.context = context;
	}
	
  /**
   * Returns the delegate element at the given index, growing the array as needed.
   * Negative indices yield null.
   */
  public DelegateExpr getElement(int index)
  {
  	// Negative indices never create elements.
  	if (index < 0) return null;
  	
  	if (elements == null) {
  		// create the first elements lazily
  		elements = new DelegateExpr[2];
  		for (int i = 0; i < elements.length; i++)
  			elements[i] = new DelegateExpr();
  	}

  	if (index >= elements.length) {
  		// Grows to index + 2 slots. For example, index 5 with 2 existing slots gives 7. Existing
  		// elements are kept, so references handed out earlier stay valid.
  		DelegateExpr ne[] = new DelegateExpr[index + 2];
  		System.arraycopy(elements, 0, ne, 0, elements.length);
  		for (int i = elements.length; i < ne.length; i++)
  			ne[i] = new DelegateExpr();
  		elements = ne;
  	}
  	
    return elements[index];
  }
  
 	/**
 	 * Assigning a target for an array will mean that all the elements of the array will have to pick up that same value
 	 */
 	@Override
 	public void setTarget(ValueProvider e)
	{
 		super.setTarget(e);
 		// Elements created after this call by getElement start without this target.
 		if (elements != null) {
      // Each element gets its own copy of the usage. The copies are registered without a name, so
      // they are reachable only through the context's variables list, where cache clearing finds
      // them.
      if (e instanceof FunctionUsage) {
        FunctionUsage usage = (FunctionUsage)e;
        for (int i = 0; i < elements.length; i++) {
          DelegateExpr de = elements[i];
          FunctionUsage copy = new FunctionUsage(usage.getName(), usage.getParams(), context);
          context.putFunctionUsage(null, copy);
          copy.resolve();
          de.setTarget(copy);
        }
      } else {
  	 		for (int i = 0; i < elements.length; i++) {
  	 			elements[i].setTarget(e);
  	 		}
      }
 		}
	}
}
