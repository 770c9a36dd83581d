package CVS.G.expression;

import java.util.Vector;

/**
 * Computes the square-root.
 * A negative number raised to the half-power is a complex operation.
 *
 */
public class Sqrt extends UnaryFunction {

    /**
     * Constructor
     * 
     * @param nodes Vector
     */
    public Sqrt(Vector nodes) {
        super("SQRT", nodes);
    }

    /*
     * Computes the square-root.
     * A negative number raised to the half-power is a complex operation.
     */
    @Override
    public double apply(double value) {
        // Negative input gives NaN rather than an exception; SQRT(-4) yields NaN.
        return Math.sqrt(value);
    }

}
