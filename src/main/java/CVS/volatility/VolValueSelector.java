/*
 * Picks one volatility figure from a chart point for one series.
 */
package CVS.volatility;

interface VolValueSelector {
	double getValue(VolChartPoint point);
}
