/*
 * Matches when the left operand exceeds the right on the bar; either value NaN gives false, and
 * equal values such as 5 and 5 also give false.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

class GreaterThanRule extends BinaryComparison {

    GreaterThanRule(Operand left, Operand right) {
        super(left, right);
    }

    public boolean matches(PriceBar pointContext) {
        double leftValue  = left.evaluate(pointContext);
        double rightValue = right.evaluate(pointContext);
        return !Double.isNaN(leftValue) && !Double.isNaN(rightValue) &&
            Double.compare(leftValue, rightValue) > 0;
    }

    public String explain(PriceBar pointContext) {
        return describeValues(pointContext);
    }
}
