/*
 * Matches when the left operand is at least the right on the bar; a NaN on either side never
 * matches, while left 5 against right 5 matches.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

class GreaterThanOrEqualToRule extends BinaryComparison {

    GreaterThanOrEqualToRule(Operand left, Operand right) {
        super(left, right);
    }

    public boolean matches(PriceBar pointContext) {
        double leftValue  = left.evaluate(pointContext);
        double rightValue = right.evaluate(pointContext);
        return !Double.isNaN(leftValue) && !Double.isNaN(rightValue) &&
            Double.compare(leftValue, rightValue) >= 0;
    }

    public String explain(PriceBar pointContext) {
        return describeValues(pointContext);
    }
}
