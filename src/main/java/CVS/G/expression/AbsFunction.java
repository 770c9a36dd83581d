package CVS.G.expression;

import java.util.Vector;

/**
 * Absolute value (ABS) function.
 */
public class AbsFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public AbsFunction(Vector arguments) {
		super("ABS", arguments);
	}

	/**
	 * Calculate ABS(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// This is the name NodeFactory.createUnaryFunction dispatches on; ABS(-2.5) = 2.5.
		return Math.abs(value);
	}
}
