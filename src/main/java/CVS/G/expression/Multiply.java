/*
 * Multiplication operator node: apply returns the product of its two operands, and toString gives
 * its symbol '*'.
 */
package CVS.G.expression;

class Multiply extends BinaryOperator2 {

    /* (non-Javadoc)
     * @see CVS.util.expression.BinaryOperator2#apply(double, double)
     */
    @Override
    public double apply(double left, double right) {
        return left * right;
    }

    @Override
    public String toString() {
        return "*";
    }
}
