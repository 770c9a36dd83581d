package CVS.G.expression;

import java.util.Vector;

/**
 * Tangent function.
 * Assumes that the argument is in radians.
 */
public class Tan extends UnaryFunction {

    /**
     * Constructor
     */
    public Tan(Vector nodes) {
        super("TAN", nodes);
    }

    /* (non-Javadoc)
     * @see CVS.util.expression.UnaryFunction#apply(double)
     */
    @Override
    public double apply(double value) {
        // The argument is in radians; near odd multiples of π/2 the result grows very large rather
        // than failing.
        return Math.tan(value);
    }
}
