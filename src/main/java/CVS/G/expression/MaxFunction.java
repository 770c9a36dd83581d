/*
 * Binary function named MAX that puts both operands into a two-element array and returns
 * MathUtil.maxIgnoringNaN of that array.
 */
package CVS.G.expression;

import CVS.util.MathUtil;

import java.util.Vector;

public class MaxFunction extends BinaryFunction {

    public MaxFunction(Vector leftArguments, Vector rightArguments) {
        super("MAX", leftArguments, rightArguments);
    }

    @Override
    public double apply(double left, double right) {
        double[] values = {left, right};
        return MathUtil.maxIgnoringNaN(values);
    }

}
