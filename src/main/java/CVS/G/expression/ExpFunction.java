/*
 * Unary function named EXP whose apply returns e raised to its argument through Math.exp.
 */
package CVS.G.expression;

import java.util.Vector;

public class ExpFunction extends UnaryFunction {

    public ExpFunction(Vector<Expression> arguments) {
        super("EXP", arguments);
    }

    @Override
    public double apply(double value) {
        return Math.exp(value);
    }

}
