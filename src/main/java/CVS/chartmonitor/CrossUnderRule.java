/*
 * Matches when the left operand goes from at or above the right operand on the previous bar to
 * below it on the given bar. The accessor supplies the prior bar, and the inherited left and right
 * operands are evaluated on both bars.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;

class CrossUnderRule extends BinaryComparison {
    private SeriesAccessor accessor;
    /**
     * After a true result, later calls return false while the cross still holds, until a call
     * finds it false and resets this flag.
     */
    private boolean previousResult;

    CrossUnderRule(SeriesAccessor accessor, Operand left, Operand right) {
        super(left, right);
        this.accessor = accessor;
    }

    public boolean matches(PriceBar pointContext) {
        PriceBar priorPoint = (PriceBar)accessor.getRawValue(pointContext, -1);
        if ( priorPoint == null) {
            return false;
        }
        
        double leftValue  = left.evaluate(priorPoint);
        double rightValue = right.evaluate(priorPoint);
        // Example: left 10 and right 10 on the prior bar give wasAbove true; left 9.5 and right 10
        // now give isBelow true, so the rule matches. NaN on either side makes that flag false.
        boolean wasAbove = !Double.isNaN(leftValue) && !Double.isNaN(rightValue) &&
                            Double.compare(leftValue, rightValue) >= 0;
        double leftValue2  = left.evaluate(pointContext);
        double rightValue2 = right.evaluate(pointContext);
        boolean isBelow = !Double.isNaN(leftValue2) && !Double.isNaN(rightValue2) &&
                            Double.compare(leftValue2, rightValue2) < 0;
        boolean result = wasAbove && isBelow;
        if (result && previousResult) {
            return false; // sat true the last time
        } else {
            previousResult = result;
            return result; // remember the result for the next point
        }
    }

    public String explain(PriceBar pointContext) {
        PriceBar priorPoint = (PriceBar)accessor.getRawValue(pointContext, -1);
        if ( priorPoint == null) {
            return null;
        }
        
        double leftValue  = left.evaluate(priorPoint);
        double rightValue = right.evaluate(priorPoint);
        double leftValue2  = left.evaluate(pointContext);
        double rightValue2 = right.evaluate(pointContext);
        StringBuilder explain = new StringBuilder();
        explain.append("Left Previous=" + leftValue + ", " + "Right Previous=" + rightValue);
        explain.append(" ; ");
        explain.append("Left=" + leftValue2 + ", " + "Right=" + rightValue2);
        return explain.toString();
    }
}
