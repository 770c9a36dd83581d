/*
 * Returns the integer remainder of two operands, each truncated toward zero to int first.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class ModuloExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public ModuloExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		// For example, 7.9 and 3.2 become 7 % 3 = 1; the sign follows the left operand (-7 % 3 =
		// -1); a right operand that truncates to 0 throws ArithmeticException.
		return (int) left.valueOf(context) % (int) right.valueOf(context);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}

}
