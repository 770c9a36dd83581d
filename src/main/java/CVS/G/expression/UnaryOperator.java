package CVS.G.expression;

/**
 * Unary operator base class.
 * 
 * Unary operators take as only argument the value immediately after the
 * operator.
 */
abstract class UnaryOperator extends BinaryOperator {
	/**
	 * Method to apply the operator function.
	 * @param value the operator function argument.
	 */
	public abstract double apply(double value);
}
