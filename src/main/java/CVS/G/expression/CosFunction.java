package CVS.G.expression;

import java.util.Vector;

/**
 * Cosine (COS) function.
 */
public class CosFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public CosFunction(Vector arguments) {
		super("COS", arguments);
	}

	/**
	 * Calculate COS(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// The argument is in radians, as Math.cos expects; COS(0) = 1.
		return Math.cos(value);
	}
}
