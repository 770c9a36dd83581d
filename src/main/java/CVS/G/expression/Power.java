package CVS.G.expression;

import java.util.Vector;

/**
 * Power function.
 * <p>
 */
public class Power extends BinaryFunction {

    /**
     * Constructor
     * 
     * @param leftNodes Vector
     * @param rightNodes Vector
     */
    public Power(Vector leftNodes, Vector rightNodes) {
        super("POW", leftNodes, rightNodes);
    }

    /**
     * Returns the left value raised to the right value.
     */
    @Override
    public double apply(double left, double right) {
        // A negative base with a non-integer exponent gives NaN, for example POW(-8, 0.5).
        return Math.pow(left, right);
    }
}
