package CVS.G.expression;

import CVS.util.MathUtil;

import java.util.Vector;

/**
 * <code>Min</code> is a Minimum function.
 * <p>
 */
public class Min extends BinaryFunction {

    /**
     * Constructor
     * 
     * @param leftNodes Vector
     * @param rightNodes Vector
     */
    public Min(Vector leftNodes, Vector rightNodes) {
        super("MIN", leftNodes, rightNodes);
    }

    /**
     * Returns the smaller of <code>left</code> and <code>right</code>.
     */
    @Override
    public double apply(double left, double right) {
        // Both already-evaluated operands are passed to MathUtil as one two-element array.
        return MathUtil.minIgnoringNaN(new double[] { left, right });
    }
}
