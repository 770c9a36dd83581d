package CVS.chartmonitor;

/***
 * Base class for an operand whose value is a number
 */
abstract class NumericOperand implements Operand {

    /**
     * Protected so subclasses can read the value given at construction.
     */
    protected double value;

    // =================== PUBLIC ==========================

    /***
     * Creates a new instance
     * 
     * @param value
     *            the value contained in this operand
     */
    public NumericOperand(final double value) {
        this.value = value;
    }

}
