/*
 * Drives an indicator's parameters from formula values before reading one of its outputs. On each
 * call, every registered FunctionUsage is evaluated for the item, and its value is converted to
 * the type of the property it feeds. The property is written only when the value differs from the
 * current one. Then the named output is read from the indicator for the same item.
 */
package CVS.indicator.formula;

import CVS.chart.AbstractIndicator;
import CVS.chart.ValueProvider;
import CVS.properties.BoolProperty;
import CVS.properties.BoundedDoubleProperty;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class ParameterUpdater implements ValueProvider
{
	private AbstractIndicator calculation;
	private String name;
	/**
	 * Maps a parameter name to its FunctionUsage; a second addUpdater for the same name replaces
	 * the first, and Hashtable rejects null keys or values.
	 */
	private Hashtable updaters;
	
	public ParameterUpdater(AbstractIndicator calculation, String name) {
		this.calculation = calculation;
		this.name = name;
		updaters = new Hashtable();
	}
	
	public void addUpdater(FunctionUsage function, String param)
	{
		updaters.put(param, function);
	}
	
	@Override
	public double valueOf(Object item) 
	{
		if (updaters != null)
		{
			PropertyContainer properties = calculation.getProperties();
			Iterator iterator = updaters.entrySet().iterator();
			// Hashtable iteration order is unspecified, so the order of property writes is not
			// fixed.
			while (iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				FunctionUsage usage = (FunctionUsage)entry.getValue();
				String key = (String)entry.getKey();
				if (usage==null || key==null)
					continue;				
				Property property = properties.getProperty(key);
				if (property == null)
					continue;
				if (property instanceof IntegerSpinnerProperty)				
				{
					try
					{
						// Math.round gives 2.5 → 3 and NaN → 0, so a NaN result sets the parameter
						// to 0.
						int value = (int)Math.round(usage.valueOf(item));
						// A failure on one property is swallowed so the remaining parameters are
						// still updated.
						Integer integer = (Integer)property.getValue();
						if (integer == null || integer.intValue() != value)
							property.setValue(Integer.valueOf(value));
					}
					catch (Throwable t) {
					}
				}
				else if (property instanceof BoundedDoubleProperty)				
				{
					try
					{
						double value = usage.valueOf(item);
						Double _double = (Double)property.getValue();
						// NaN never equals itself, so a NaN value is written again on every call.
						if (_double == null || _double.doubleValue() != value)
							property.setValue(Double.valueOf(value));
					}
					catch (Throwable t) {
					}
				}
				else if (property instanceof BoolProperty)				
				{
					try
					{
						// Any nonzero result, NaN included, becomes true.
						boolean value = usage.valueOf(item) != 0d;
						Boolean _boolean = (Boolean)property.getValue();
						if (_boolean == null || _boolean.booleanValue() != value)
							property.setValue(Boolean.valueOf(value));
					}
					catch (Throwable t) {
					}
				}
			}
		}
		// The output is read after all updates, so it reflects the new parameter values.
		return calculation.getValueByName(name, item);
	}
}
