package CVS.G.expression;

/**
 * Adds two expressions together.
 */
class Add extends BinaryOperator2 {

    /**
     * Constructor
     */
    public Add() {
    }

    /* (non-Javadoc)
     * @see CVS.util.expression.BinaryOperator2#apply(double, double)
     */
    @Override
    public double apply(double left, double right) {
        // IEEE rules apply: opposite infinities give NaN, and overflow gives Infinity.
        return left + right;
    }

    @Override
    public String toString() {
        return "+";
    }
}
