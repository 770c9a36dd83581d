/*
 * Matches when the left operand is strictly below the right on the bar; NaN on either side or
 * equal values give false, while 2 against 3 matches.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

class LessThanRule extends BinaryComparison {

    LessThanRule(Operand left, Operand right) {
        super(left, right);
    }

    public boolean matches(PriceBar pointContext) {
        double leftValue  = left.evaluate(pointContext);
        double rightValue = right.evaluate(pointContext);
        return !Double.isNaN(leftValue) && !Double.isNaN(rightValue) &&
            Double.compare(leftValue, rightValue) < 0;
    }

    public String explain(PriceBar pointContext) {
        return describeValues(pointContext);
    }
}
