package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

/**
 * Returns the stored int, which is 0 until setValue is called.
 */
class ConstantFunction implements ValueFunction
{
	private int value;
	
	@Override
	public double evaluate(Object item) 
	{
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
}
