/*
 * Four categories an indicator can belong to; the constants carry no data.
 */
package CVS.chart;

public enum IndicatorCategory
{
	CHART_POINT_VALUE,
	MATH,
	MOVING_AVERAGE,
	OTHER;
}
