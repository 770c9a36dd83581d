package CVS.G.expression;

import java.util.Vector;

/**
 * Arccosine (ACOS) function.
 */
public class AcosFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public AcosFunction(Vector arguments) {
		super("ACOS", arguments);
	}

	/**
	 * Calculate ACOS(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// Math.acos returns NaN outside [-1, 1]; the result is in radians, from 0 to pi.
		return Math.acos(value);
	}
}
