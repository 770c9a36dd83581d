package CVS.chartmonitor;

import CVS.chart.SeriesAccessor;

/***
 * A cross-over occurs when the left hand side operand rises above the right
 * hand side operand: on the previous price bar left <= right and on the
 * current bar left > right. A cross-over is not reported on two consecutive
 * evaluations.
 */
class CrossOverRule extends BinaryComparison {

    private SeriesAccessor provider;
    /**
     * State carried between calls, so results depend on the order in which bars are evaluated.
     */
    private boolean wasActive;

    // ======================== PUBLIC ====================================

    /***
     * Creates a new instance of a cross-over rule given the data set, a left
     * hand side operand and a right hand side operand
     * 
     * @param provider
     *            the data set supplying the previous bar
     * @param leftOperand
     *            the left operand
     * @param rightOperand
     *            the right operand
     */
    CrossOverRule(final SeriesAccessor provider, final Operand leftOperand, final Operand rightOperand) {
        super(leftOperand, rightOperand);
        this.provider = provider;
    }

    /***
     * Determines if the current bar satisfies a cross-over given the previous
     * and the current values of the left and right hand operands respectively
     * 
     * @param bar
     *            any valid bar
     */
    @Override
    public boolean matches(final CVS.chart.PriceBar bar) {

        // Offset -1 asks the provider for the bar before this one. Without a previous bar there is
        // no cross.
        final CVS.chart.PriceBar prevBar = (CVS.chart.PriceBar) provider.getRawValue(bar, -1);

        if (prevBar == null) {
            return false;
        }

        final double prevLeftValue = this.left.evaluate(prevBar);
        final double prevRightValue = this.right.evaluate(prevBar);

        final double currLeftValue = this.left.evaluate(bar);
        final double currRightValue = this.right.evaluate(bar);

        // A NaN on either side makes that bar's condition false. Example: previous 1 vs 2 and
        // current 3 vs 2 is a cross.
        final boolean prev = !Double.isNaN(prevLeftValue) && !Double.isNaN(prevRightValue) && (Double.compare(prevLeftValue, prevRightValue) <= 0);

        final boolean curr = !Double.isNaN(currLeftValue) && !Double.isNaN(currRightValue) && (Double.compare(currLeftValue, currRightValue) > 0);

        boolean nowActive = prev && curr;

        // A repeat cross right after a reported one returns false and leaves wasActive set.
        // Suppression lasts until an evaluation without a cross.
        if (nowActive && this.wasActive) {
            return false;
        }

        this.wasActive = nowActive;

        return nowActive;
    }

    /***
     * Describes the state the current cross condition given the bar
     */
    @Override
    public String explain(final CVS.chart.PriceBar bar) {

        // Computes the same values as matches but leaves wasActive untouched.
        final CVS.chart.PriceBar prevBar = (CVS.chart.PriceBar) provider.getRawValue(bar, -1);

        if (prevBar == null) {
            return null;
        }

        final double prevLeftValue = this.left.evaluate(prevBar);
        final double prevRightValue = this.right.evaluate(prevBar);

        final double currLeftValue = this.left.evaluate(bar);
        final double currRightValue = this.right.evaluate(bar);

        final StringBuilder tmp = new StringBuilder();

        tmp.append("Left Previous=" + prevLeftValue + ", Right Previous=" + prevRightValue);

        tmp.append(" ; ");

        tmp.append("Left=" + currLeftValue + ", Right=" + currRightValue);

        return tmp.toString();
    }

}
