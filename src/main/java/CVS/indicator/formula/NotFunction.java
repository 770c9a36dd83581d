package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

public class NotFunction implements ValueFunction
{
	private ValueFunction operand;
	
	public NotFunction(ValueFunction operand) {
		this.operand = operand;
	}
	
	@Override
	public double evaluate(Object item) 
	{
		// Zero, negative or NaN gives 1; any positive value gives 0.
		return (operand.evaluate(item) > 0) ? 0 : 1;
	}	
	
	public ValueFunction getOperand() {
		return operand;
	}
}
