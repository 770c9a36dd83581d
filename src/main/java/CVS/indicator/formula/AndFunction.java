package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class AndFunction implements ValueFunction 
{
	private ValueFunction first;
	private ValueFunction second;
	
	public AndFunction(ValueFunction first, ValueFunction second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public double evaluate(Object item) 
	{
		// Only values above 0 count as true, and NaN counts as false. The second operand is
		// skipped when the first is false.
		return (first.evaluate(item) > 0 && second.evaluate(item) > 0) ? 1 : 0;
	}
	
	public ValueFunction getFirst() {
		return first;
	}
	
	public ValueFunction getSecond() {
		return second;
	}
}
