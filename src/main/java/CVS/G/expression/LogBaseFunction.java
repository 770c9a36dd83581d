/*
 * Binary function named LGN whose apply passes its two operands, in order, to MathUtil.logBase and
 * returns that result.
 */
package CVS.G.expression;

import CVS.util.MathUtil;

import java.util.Vector;

public class LogBaseFunction extends BinaryFunction {

    public LogBaseFunction(Vector leftArguments, Vector rightArguments) {
        super("LGN", leftArguments, rightArguments);
    }

    @Override
    public double apply(double left, double right) {
        return MathUtil.logBase(left, right);
    }

}
