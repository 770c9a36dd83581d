package CVS.chartmonitor;

/***
 * Used to determine if two conditions are satisfied simultaneously
 */
class AndRule extends BinaryLogicalRule {

    // ================== PACKAGE ===============================

    AndRule(final Rule left, final Rule right) {
        super(left, right);
    }

    // ================== PUBLIC ===============================

    /***
     * Returns a value indicating if the bar satisfies both conditions
     */
    @Override
    public boolean matches(final CVS.chart.PriceBar bar) {
        // Short-circuits: when the left rule fails, the right one is not evaluated. A stateful
        // right rule such as CrossOverRule is then not updated.
        return this.left.matches(bar) && this.right.matches(bar);
    }

    /***
     * Not implemented
     */
    @Override
    public String explain(final CVS.chart.PriceBar bar) {
        return null;
    }

}
