package CVS.G.expression;

import java.util.Vector;

/**
 * Sin function.
 */
public class Sin extends UnaryFunction {

    /**
     * Constructor
     * 
     * @param nodes Vector
     */
    public Sin(Vector nodes) {
        super("SIN", nodes);
    }

    /* (non-Javadoc)
     * @see CVS.util.expression.UnaryFunction#apply(double)
     */
    @Override
    public double apply(double value) {
        // The argument is in radians; SIN(3.14159) is close to 0.
        return Math.sin(value);
    }
}
