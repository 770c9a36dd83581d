/*
 * Matches when either sub-rule matches, calling the right only if the left fails, and gives no
 * explanation.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

class OrRule extends BinaryLogicalRule {

    OrRule(Rule left, Rule right) {
        super(left, right);
    }

    public boolean matches(PriceBar pointContext) {
        // evaluate rules
        return left.matches(pointContext) || right.matches(pointContext);
    }

    public String explain(PriceBar pointContext) {
        return null;
    }
}
