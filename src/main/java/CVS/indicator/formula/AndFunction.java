/*
 * Combines two value providers as a logical AND and returns 1 only when both are strictly
 * positive, otherwise 0.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class AndFunction implements ValueProvider 
{
	private ValueProvider first;
	private ValueProvider second;
	
	public AndFunction(ValueProvider first, ValueProvider second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public double valueOf(Object item) 
	{
		// NaN fails the comparison, so it counts as false, and the second operand is not evaluated
		// when the first is not positive.
		return (first.valueOf(item) > 0 && second.valueOf(item) > 0) ? 1 : 0;
	}
	
	public ValueProvider getFirst() {
		return first;
	}
	
	public ValueProvider getSecond() {
		return second;
	}
}
