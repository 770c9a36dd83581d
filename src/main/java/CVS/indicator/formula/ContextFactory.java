package CVS.indicator.formula;

import CVS.chart.SeriesAccessor;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;
import CVS.formula.validation.IndicatorOptions;
import CVS.indicator.builder2.Parameter;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

/**
 * Builds {@link FunctionContext} instances for custom indicators by parsing an expression
 * with a {@link FormulaParser}.
 */
public class ContextFactory
{

	/**
   * Creates a function context that will be used to get function elements
   * that can be later used to evaluate an indicator.
   * 
   * @param series series that this is applied to 
   * @param container properties container that controls the parameters of the chart
   * @param variables definitions of the parameters needed for this calculation
   * @param options options to be used for indicator creation
   * @param value expression containing the needed math value
   */
  public static FunctionContext build(SeriesAccessor series, PropertyContainer container, ObjectListView variables, IndicatorOptions options, String value)
  {
  	// The parser receives a null map.
  	return build(series, container, variables, options, value, null);	
  }
  
	/**
   * Creates a function context that will be used to get function elements
   * that can be later used to evaluate an indicator.
   * 
   * @param series series that this is applied to 
   * @param model properties container that controls the parameters of the chart
   * @param variables definitions of the parameters needed for this calculation
   * @param options options to be used for indicator creation
   * @param value expression containing the needed math value
   * @param eMap map handed to the parser
   */
  public static FunctionContext build(SeriesAccessor series, PropertyContainer model, ObjectListView variables,
  		IndicatorOptions options, String value, NullSafeHashtable eMap)
  {
   	// Each vector must be registered before setParameter is called, because setParameter ignores
   	// names that have no vector.
   	EvalContext context = new EvalContext(series);

		// create an array variable for each parameter and set its value
   	// from the matching property
   	
   	if (variables != null) {
	   	for (int i = 0; i < variables.size(); i++) {
	   		Parameter def = (Parameter)variables.get(i);
	    	ArrayVariable array = new ArrayVariable(context);
	    	// Logs the vector before any target has been assigned to it.
	    	if (ExpressionDebug.isDebugEnabled())
	    		ExpressionDebug.logValue(def.getId(), array);
	    	context.setVector(def.getId(), array);
	    	// The property is looked up by the parameter's name, while the vector is keyed by the
	    	// parameter's id.
	    	Property prop = model.getProperty(def.getName());
	    	context.setParameter(def.getId(), prop);
	  	}
   	}
  	
  	FormulaParser rparser = new FormulaParser(context, options, eMap);
    // Parse errors are printed and swallowed. The context is returned either way, holding whatever
    // the parser registered before failing.
    try {
      rparser.parse( value );
    } catch (Throwable tExc) {
      tExc.printStackTrace();
      System.err.println("Error while parsing: " + value);
   	}
    
  	// establish all the functions by assigning them as usages
    
    context.resetVariables();
    return context;
  }
    
}
