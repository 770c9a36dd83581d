/*
 * Matches when both operands evaluate to the same non-NaN value on the bar, and explains with the
 * shared describeValues text.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

class EqualToRule extends BinaryComparison {

    EqualToRule(Operand left, Operand right) {
        super(left, right);
    }

    public boolean matches(PriceBar pointContext) {
        double leftValue  = left.evaluate(pointContext);
        double rightValue = right.evaluate(pointContext);
        // Double.compare treats 0.0 and -0.0 as different values.
        return !Double.isNaN(leftValue) && !Double.isNaN(rightValue) &&
            Double.compare(leftValue, rightValue) == 0;
    }

    public String explain(PriceBar pointContext) {
        return describeValues(pointContext);
    }
}
