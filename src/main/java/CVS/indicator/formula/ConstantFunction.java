/*
 * Returns the stored integer as a double for every item, or 0 until setValue runs.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class ConstantFunction implements ValueProvider
{
	private int value;
	
	@Override
	public double valueOf(Object item) 
	{
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
}
