package CVS.G.expression;

import java.util.Vector;

/**
 * Arcsine (ASIN) function.
 */
public class AsinFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public AsinFunction(Vector arguments) {
		super("ASIN", arguments);
	}

	/**
	 * Calculate ASIN(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// Math.asin returns NaN outside [-1, 1]; the result is in radians, from -pi/2 to pi/2.
		return Math.asin(value);
	}
}
