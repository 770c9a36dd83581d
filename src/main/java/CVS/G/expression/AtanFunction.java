package CVS.G.expression;

import java.util.Vector;

/**
 * Arctangent (ATAN) function.
 */
public class AtanFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public AtanFunction(Vector arguments) {
		super("ATAN", arguments);
	}

	/**
	 * Calculate ATAN(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// This is defined for every finite input; the result is in radians, from -pi/2 to pi/2.
		return Math.atan(value);
	}
}
