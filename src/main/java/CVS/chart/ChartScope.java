/*
 * Chooses whether a series source reads the chart model or an overlay.
 */
package CVS.chart;

public enum ChartScope
{
	OVERLAY,
	PRIMARY
}
