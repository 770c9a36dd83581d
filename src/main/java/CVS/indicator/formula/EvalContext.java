package CVS.indicator.formula;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.chart.PlotListener;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.indicator.builder.CustomFunctionAdapter;
import CVS.properties.BoolProperty;
import CVS.properties.BoundedDoubleProperty;
import CVS.properties.ComboProperty;
import CVS.properties.DoubleSpinnerProperty;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Iterator;
import java.util.Map;

/**
 * A {@link FunctionContext} implementation that holds the state of an expression or of an indicator
 * that is based on an expression.
 * <ol>
 * <li>The {@link #functions} map links names to {@link UserFunction} definitions, the {@link #variableMap}
 * links names to {@link FunctionUsage} call sites.</li>
 * <li>The {@link #variables} list contains all {@link FunctionUsage} objects to facilitate cache
 * resets.</li>
 * <li>The {@link #vectors} map holds the input arrays, the {@link #links} map ties them to properties of the
 * indicators kept in {@link #indicators}.</li>
 * <li>The {@link #context} chart is passed on to all indicators.</li>
 * </ol>
 */
class EvalContext implements FunctionContext
{

	private SeriesAccessor owner;
	private UsageCacheFactory scope;
	private NullSafeHashtable functions;
	private NullSafeHashtable variableMap;
  private ObjectList variables;
  private NullSafeHashtable vectors;
  private NullSafeHashtable links;

  private int [] buffer;
  private NullSafeHashtable functionBindings;
  private NullSafeHashtable indicators;
  private AbstractChart context;
  
  /**
   * Main constructor
   */
	public EvalContext(SeriesAccessor owner)
	{
		this.owner = owner;
		scope = new SeriesRegistry();
  	functions = new NullSafeHashtable();
		variableMap = new NullSafeHashtable();
  	variables = new ObjectList();
  	vectors = new NullSafeHashtable();
  	indicators = new NullSafeHashtable();
  	functionBindings = new NullSafeHashtable();
  	links = new NullSafeHashtable();
  }
	
	/**
	 * Retrieves the series this context is based on
	 */
	@Override
	public SeriesAccessor getSeries()
	{
		return owner;
	}
	
	/**
	 * Adds a usage group with this specified name to the scope.
	 * @param usage {@link UserFunction} instance to be added
	 */
	@Override
	public void putUsageGroup(String name, UserFunction usage)
  {
  	functions.put(name, usage);
  }

	/**
	 * Retrieves a user function group by name
	 * @param name the name of the user function group 
	 * @return user function registered under "name"
	 */
	@Override
	public UserFunction getUsageGroup(String name)
  {
  	return (UserFunction)functions.get( name );
  }
	
	/**
	 * Adds a usage of a function within the current expression
	 * @param usage {@link FunctionUsage} instance that is tied to the call site.
	 */
	@Override
	public void putFunctionUsage(String name, FunctionUsage usage)
  {
		if (name != null) variableMap.put( name, usage );
  	variables.add( usage );
  }
  
	/**
	 * Retrieves a specific {@link FunctionUsage} instance by name
	 * @param name name under which the usage was stored
	 */
	@Override
	public FunctionUsage getFunctionUsage(String name)
  {
  	return (FunctionUsage)variableMap.get( name );
  }
  
	/**
	 * Stores a vector into the local scope
   * @param name name of the vector
   * @param vector the array variable to be stored
   */
	public void setVector(String name, ArrayVariable vector)
  {
  	this.vectors.put( name, vector );
  }

	/**
	 * Retrieves the array variable stored under the given name. 
	 */
	@Override
	public ArrayVariable getChartInfo(String name)
  {
  	return (ArrayVariable)vectors.get( name );
  }
  
  /**
   * Sets the target of the named vector from the value of a property and passes the
   * value on to the indicator properties linked to that vector
   * 
   * @param name the name of the vector 
   * @param property property carrying the value
   */
  @Override
  public void setParameter(String name, Property property)
  {
  	// Setting a parameter for a name with no registered vector does nothing at all; in particular
  	// the cache is not cleared.
  	ArrayVariable array = (ArrayVariable)vectors.get(name);	
  	if (array == null) return;

  	// pick up target elements

  	if (property.getValue() instanceof String) {
	  	String functionName = (String)property.getValue();
	  	FunctionUsage function = getFunctionUsage(functionName);
	  	if (function == null) {
	  		function = new FunctionUsage(functionName, new ObjectList(0).getView(), this);
	  		putFunctionUsage(functionName, function);
	  		function.resolve();
	  	}
	  	array.setTarget(function);
  	} else if (property.getValue() instanceof Boolean) {
  		// Booleans become the shared constants 1 and 0.
  		array.setTarget(((Boolean)property.getValue()).booleanValue() ? Constant.ONE : Constant.ZERO);
  	} else if (property.getValue() instanceof Integer) {
  		array.setTarget(Constant.of(((Integer)property.getValue()).intValue()));
  	} else if (property.getValue() instanceof Double) {
  		array.setTarget(Constant.of(((Double)property.getValue()).doubleValue()));
  	}

  	// find the indicator property that is linked to this vector
  	// and pass the value on to it
  	
  	for (Iterator i = this.links.entrySet().iterator(); i.hasNext();) {
  		Map.Entry entry = (Map.Entry)i.next();
  		String key = (String)entry.getKey();
  		String value = (String)entry.getValue();
  		
  		// skip if no attachement is detected
  		
  		if (key == null || value == null) continue;
  		
  		// split into array and property for matching

  		String coords[] = key.split("<=>");
  		if (coords.length < 2) continue;
  		
  		// match inputs
  		
  		String inputName = coords[0];
  		String propertyName = coords[1];
  		if (!inputName.equals(name)) continue;
  		
  		// retrieve model with property

  		AbstractIndicator calc = (AbstractIndicator)indicators.get(value);
  		if (calc == null) continue;

  		Property eProp;
  		eProp = calc.getProperties().getProperty(propertyName);
  		if (eProp == null) continue;
  		
  		eProp.setValue(property.getValue());
  		continue;
  	}

  	// reset the cache in order to pick up the new value
  	
  	clearCache();
  }

  /**
   * Retrieves the cache factory of this context
   */
  @Override
  public UsageCacheFactory getCacheFactory()
  {
  	return scope;
  }
  
	/**
	 * Clears out the cache that is found at every use cache factory
	 */
  @Override
  public void clearCache()
  {
  	// Also clears the computation layers reached through unnamed usages, such as the per-element
  	// copies made by ArrayVariable, because those are kept in the variables list.
  	scope.clearAll();
    for (int i = 0; i < variables.size(); i++) {
    	FunctionUsage usage = (FunctionUsage)variables.get(i);
    	PlotListener layer = usage.getCalculation();
    	if (layer != null && layer instanceof CustomFunctionAdapter) {
    		CustomFunctionAdapter adapter = (CustomFunctionAdapter)layer;
    		adapter.getComputationsLayer().clearAll();
    	}
    }
    
    for (Iterator i = indicators.values().iterator(); i.hasNext();)
    {
    	AbstractIndicator calc = (AbstractIndicator)i.next();
    	calc.reset();
    }
  }

  /**
   * Informs all caches and indicators that a cave has been added
   */
  @Override
  public void addData(Object cave)
  {
  	// The per-bar counterpart of clearCache: entries for this bar are invalidated and indicators
  	// are refreshed rather than reset.
  	scope.invalidate( cave );
    for (int i = 0; i < variables.size(); i++) {
    	FunctionUsage usage = (FunctionUsage)variables.get(i);
    	PlotListener layer = usage.getCalculation();
    	if (layer != null && layer instanceof CustomFunctionAdapter) {
    		CustomFunctionAdapter adapter = (CustomFunctionAdapter)layer;
    		adapter.getComputationsLayer().invalidate(cave);
    	}
    }
    
    for (Iterator i = indicators.values().iterator(); i.hasNext();)
    {
    	AbstractIndicator calc = (AbstractIndicator)i.next();
    	calc.refresh(cave);
    }
  }
  
  /**
   * Stores an array of indices
   * @param buffer buffer containing all the indices that are requested
   */
  @Override
  public void setIndexMap(int buffer[])
  {
  	// The array is kept by reference, so later changes made by the caller are visible here.
  	this.buffer = buffer;
  }

	@Override
	public int []
		getIndexMap()
	{
		return buffer;
	}

  /**
   * Binds a chart to a period key so that bars can be transformed by
   * {@link #transform(Object, PeriodKey)}.
   */
  @Override
  public void attach(AbstractChart contract, PeriodKey key)
  {
  	// One chart per key; attaching again with an equal key replaces the earlier chart.
  	functionBindings.put( key, contract );
  }

  /**
   * Looks up the chart bound to the period key and returns its point for the given bar.
   * If no chart is bound or the bar is null, null is returned.
   * 
   * @param cave the bar to be transformed
   * @param key the period key of the chart
   */
  @Override
  public Object transform(Object cave, PeriodKey key)
  {
  	AbstractChart contract = (AbstractChart)functionBindings.get( key );
  	if (contract == null) return null;
  	
  	// Casting null is allowed in Java, so a null bar reaches the check and returns null. Any
  	// non-null bar must be a PriceBar.
  	PriceBar bar = (PriceBar)cave; if (bar == null) return null;
  	return contract.getPointAtTime( bar.openInterest, bar.status );
  }

  /**
   * Call to refresh the function usage of all the variables
   */
  public void resetVariables()
  {
  	for (int i = 0; i < variables.size(); i++) {
  		((FunctionUsage)variables.get(i)).resolve();
  	}
  }
  
  /**
	 * Creates an indicator by the given name and initializes
	 * its properties from the given values
	 * 
	 * @param name the type name of the indicator
	 * @param variables parameter values, either vector names or literal values
	 */
	@Override
	public void putParams(String name, ObjectListView variables)
  {
  	// The alias is the type name plus the string form of the parameter list. For example, name "X"
  	// and a list that prints as "[a, 5]" give "X [a, 5]". createCalculation rebuilds the alias the
  	// same way to find the indicator, so both must stay identical.
  	String alias = name + " " + variables;
  	
		// create, instantiate all the properties to access the inputs and outputs
		
		AbstractIndicator indicator = IndicatorRegistry.getInstance().newIndicator(name);
		PropertyContainer model = indicator.getProperties();
		ObjectListView values = model.getModel();
		// A count mismatch is reported but does not stop processing. The loop below walks the
		// indicator's own properties.
		if (values.size() != variables.size()) {
			StringBuilder eb = StringBuilderPool.borrow();
			eb.append("Wrong number of parameters for indicator ");
			eb.append(indicator.getTypeName());
			eb.append(", ");
			eb.append(values.size());
			eb.append(" vs ");
			eb.append(variables.size());
			ErrorReporter.report(new Exception(eb.toString()), getClass());
			StringBuilderPool.recycle(eb);
		}
		
		// determine which are the properties that need to be set, and where to 
		// set them

		for (int j = 0; j < values.size(); j++) {
			Property property = (Property)values.get(j);	
			
			try {
				// A vector name wins over a user function name, and both win over reading the
				// argument as a literal.
				ArrayVariable array = getChartInfo((String)variables.get(j));
				UserFunction function = getUsageGroup((String)variables.get(j));
				if (array != null) {

					// set the position of as dependent on an external variable. This will
					// be used in {@link #setParameter(String,Property)} to pick up the value
					// once the change takes place
					
					String entry = (String)variables.get(j) + "<=>" + property.getName() + "<=>" + alias;
					// One link for each input, property and call, so every call that is given the
					// input follows it.
					if (!links.containsKey(entry)) links.put(entry, alias);
					// Seeds the property with the vector's current value, evaluated without a bar.
					property.setValue( array.valueOf(null) );
				} else if (function != null) {
					// nothing to set for a user function
				} else {
					// Literals are parsed according to the property type. Properties of any other
					// type are left unchanged.
					if (property instanceof ComboProperty) {
						property.setValue( variables.get(j) );
					} else if (property instanceof BoolProperty) {
						property.setValue( Boolean.parseBoolean( (String)variables.get(j) ) );
					} else if (property instanceof BoundedDoubleProperty) {
						property.setValue( Double.parseDouble( (String)variables.get(j) ) );
					} else if (property instanceof IntegerSpinnerProperty) {
						property.setValue( Integer.parseInt( (String)variables.get(j) ) );
					} else if (property instanceof DoubleSpinnerProperty) {
						property.setValue( Double.parseDouble( (String)variables.get(j) ) );
					}
				}
			} catch (Throwable tExc) {
				StringBuilder eb = StringBuilderPool.borrow();
				eb.append("Parameter ");
				eb.append(property.getName());
				eb.append(" has wrong value ");
				eb.append((String)variables.get(j));
				eb.append(" for indicator ");
				eb.append(indicator.getTypeName());
				ErrorReporter.report(tExc, getClass(), eb.toString());
				StringBuilderPool.recycle(eb);
			}
		}
		
		// register the indicator under its alias
		
		indicators.put( alias, indicator );
  }

	@Override
	public AbstractIndicator createCalculation(String name, ObjectListView variables)
	{
  	// Returns null unless putParams was called with the same name and a list with the same string
  	// form; nothing is created here.
  	String alias = name + " " + variables;
  	return (AbstractIndicator)indicators.get( alias );
	}

  /**
   * Sets the chart this context works on and passes it to all indicators
   */
  @Override
  public void setSource(AbstractChart context)
  {
  	// Only indicators registered at this moment receive the chart.
  	this.context = context;
    for (Iterator i = indicators.values().iterator(); i.hasNext();) {
    	AbstractIndicator calc = (AbstractIndicator)i.next();
    	calc.setDataSet( context );
    }    
  }
  
  @Override
  public AbstractChart getSource()
  {
  	return context;
  }
  
}
