package CVS.G.expression;

/**
 * Binary operator base class.
 * 
 * Binary operators take as arguments the values immediately before and after
 * the name of the operator.
 */
abstract class BinaryOperator2 extends BinaryOperator {
	/**
	 * Method to apply the operator function.
	 * @param left the left operand.
	 * @param right the right operand.
	 */
	public abstract double apply(double left, double right);
}
