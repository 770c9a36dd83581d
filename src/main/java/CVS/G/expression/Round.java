package CVS.G.expression;

import CVS.util.MathUtil;

import java.util.Vector;

/**
 * <code>Round</code> is a Round function.
 * <p>
 */
public class Round extends BinaryFunction {

    /**
     * Constructor
     * 
     * @param leftNodes Vector
     * @param rightNodes Vector
     */
    public Round(Vector leftNodes, Vector rightNodes) {
        super("ROUND", leftNodes, rightNodes);
    }

    /**
     * Returns left rounded according to right.
     */
    @Override
    public double apply(double left, double right) {
        // right is passed as the multiple and left as the value to round.
        return MathUtil.roundToMultiple(left, right);
    }
}
