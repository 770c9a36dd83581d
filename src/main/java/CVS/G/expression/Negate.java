package CVS.G.expression;

/**
 * A negation of a single number
 */
class Negate extends UnaryOperator {

    /* (non-Javadoc)
     * @see CVS.util.expression.UnaryOperator#apply(double)
     */
    @Override
    public double apply(double value) {
        return -value;
    }

    @Override
    public String toString() {
        // This prints "-", the same text as Subtract, so toString alone cannot tell them apart.
        return "-";
    }

}
