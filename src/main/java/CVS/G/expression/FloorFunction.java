/*
 * Unary function named FLOOR that rounds its argument down through Math.floor, so -1.5 gives -2.0.
 */
package CVS.G.expression;

import java.util.Vector;

public class FloorFunction extends UnaryFunction {

    public FloorFunction(Vector<Expression> arguments) {
        super("FLOOR", arguments);
    }

    @Override
    public double apply(double value) {
        return Math.floor(value);
    }

}
