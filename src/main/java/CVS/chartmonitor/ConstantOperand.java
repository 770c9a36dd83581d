package CVS.chartmonitor;

/***
 * This class holds a constant value
 */
class ConstantOperand implements Operand {

    private double value;

    // ======================= PUBLIC ============================

    /***
     * Creates a new instance given a specific value
     * 
     * @param value
     *            any value
     */
    ConstantOperand(final double value) {
        this.value = value;
    }

    /***
     * Returns the value specified in the constructor
     * 
     * @param bar
     *            any bar including null
     */
    @Override
    public double evaluate(final CVS.chart.PriceBar bar) {
        // The bar is ignored, so a null bar is accepted and the value never changes.
        return this.value;
    }

}
