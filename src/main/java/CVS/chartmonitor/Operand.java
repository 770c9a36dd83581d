/*
 * Computes a value from a bar; comparisons treat NaN as no match.
 */
package CVS.chartmonitor;

import CVS.chart.PriceBar;

interface Operand {
    public double evaluate(PriceBar pointContext);
}
