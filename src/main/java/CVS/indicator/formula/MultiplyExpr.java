/*
 * Multiplies the results of two providers on the same context; unlike addition and subtraction,
 * neither operand gets a default, so both must be non-null.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class MultiplyExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public MultiplyExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		return left.valueOf(context) * right.valueOf(context);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
