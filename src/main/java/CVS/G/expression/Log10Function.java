/*
 * Unary function LOG10 giving the base-10 logarithm, so 1000 gives 3, zero gives negative infinity
 * and negatives give NaN.
 */
package CVS.G.expression;

import java.util.Vector;

public class Log10Function extends UnaryFunction {

    public Log10Function(Vector<Expression> arguments) {
        super("LOG10", arguments);
    }

    @Override
    public double apply(double value) {
        return Math.log10(value);
    }

}
