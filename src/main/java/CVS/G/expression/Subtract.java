/*
 * Subtraction operator node: apply returns the left operand minus the right, so operand order
 * matters; apply(5, 3) gives 2.
 */
package CVS.G.expression;

class Subtract extends BinaryOperator2 {

    /* (non-Javadoc)
     * @see CVS.util.expression.BinaryOperator2#apply(double, double)
     */
    @Override
    public double apply(double left, double right) {
        return left - right;
    }

    @Override
    public String toString() {
        return "-";
    }

}
