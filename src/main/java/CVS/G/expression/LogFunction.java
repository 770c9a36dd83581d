/*
 * Unary function named LOG whose apply returns the natural logarithm of its argument through
 * Math.log.
 */
package CVS.G.expression;

import java.util.Vector;

public class LogFunction extends UnaryFunction {

    public LogFunction(Vector<Expression> arguments) {
        super("LOG", arguments);
    }

    @Override
    public double apply(double value) {
        return Math.log(value);
    }

}
