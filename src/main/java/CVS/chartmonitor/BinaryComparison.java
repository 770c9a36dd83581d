/*
 * Base for comparison rules that hold a left and a right Operand; describeValues evaluates both on
 * one bar, producing text such as "Left=1.5, Right=2.0".
 */
package CVS.chartmonitor;

abstract class BinaryComparison implements Rule {

    protected Operand left;
    protected Operand right;

    // =========================== PUBLIC ==========================

    BinaryComparison(final Operand left, final Operand right) {
        this.left = left;
        this.right = right;
    }

    // ======================== PACKAGE ===================================

    String describeValues(final CVS.chart.PriceBar bar) {
        return "Left=" + this.left.evaluate(bar) + ", " + "Right=" + this.right.evaluate(bar);
    }

}
