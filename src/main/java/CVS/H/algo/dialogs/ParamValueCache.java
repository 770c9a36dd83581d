/*
 * Maps parameters to values in a Hashtable, keyed by a string built from the parameter's type and
 * name. Two Param objects with the same type and name therefore share one entry. A null parameter
 * reads as null, and writes with a null parameter or value are ignored. release empties the table
 * once.
 */
package CVS.H.algo.dialogs;

import CVS.LifecycleObject;

import java.util.Hashtable;

import qst.trading.params.Param;
import qst.trading.params.Value;

/**
 * A cache of <code>Param</code> and <code>Value</code> associations.
 * 
 */
class ParamValueCache extends LifecycleObject
{
	private Hashtable values;

	public ParamValueCache()
	{
		values = new Hashtable();
	}
	
	@Override
	public void release()
	{
		if (isReleased2())
			return;
		
		values.clear();
		super.release();
	}
	
	public Value getValue(Param param)
	{
		if (param == null)
			return null;
		
		String key = keyOf(param);
		return (Value)values.get(key);
	}
	
	public void putValue(Param param, Value value)
	{
		if (param == null || value == null)
			return;

		String key = keyOf(param);
		values.put(key, value);
	}
	
	private String keyOf(Param param)
	{
		// For example, a parameter whose type prints as INT and whose name is period gets the key
		// INT_period.
		return param.type().toString() + "_" + param.name(); 
	}
}
