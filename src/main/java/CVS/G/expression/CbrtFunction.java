package CVS.G.expression;

import java.util.Vector;

/**
 * Cube root (CBRT) function.
 */
public class CbrtFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public CbrtFunction(Vector arguments) {
		super("CBRT", arguments);
	}

	/**
	 * Calculate CBRT(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// Unlike SQRT, negative inputs are valid here: CBRT(-8) = -2.
		return Math.cbrt(value);
	}
}
