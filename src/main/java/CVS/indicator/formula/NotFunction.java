/*
 * Negates a provider logically: returns 0 when the operand is strictly positive, otherwise 1, so
 * both zero and NaN give 1.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

public class NotFunction implements ValueProvider
{
	private ValueProvider operand;
	
	public NotFunction(ValueProvider operand) {
		this.operand = operand;
	}
	
	@Override
	public double valueOf(Object item) 
	{
		return (operand.valueOf(item) > 0) ? 0 : 1;
	}	
	
	public ValueProvider getOperand() {
		return operand;
	}
}
