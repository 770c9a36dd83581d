package CVS.G.expression;

/**
 * Constant expression (number) class.
 */
class Constant extends Expression {
	private double value;

	/**
	 * Constructor.
	 * @param value the numeric value.
	 */
	public Constant(double value) {
		this.value = value;
	}

	/** Get the numeric value. */
	public double getValue() {
		return value;
	}

	/** Get the string representation of the expression. */
	@Override
	public String toString() {
		// The value prints as a double, so the constant 3 shows as "3.0".
		return String.valueOf(value);
	}
}
