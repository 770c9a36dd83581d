package CVS.G.expression;

import java.util.Vector;

/**
 * Ceil (CEIL) function.
 */
public class CeilFunction extends UnaryFunction {
	/**
	 * Constructor.
	 * @param arguments the function arguments.
	 */
	public CeilFunction(Vector arguments) {
		super("CEIL", arguments);
	}

	/**
	 * Calculate CEIL(x).
	 * @param value the function argument.
	 */
	@Override
	public double apply(double value) {
		// This rounds toward positive infinity: CEIL(-1.5) = -1.0 and CEIL(1.2) = 2.0.
		return Math.ceil(value);
	}
}
