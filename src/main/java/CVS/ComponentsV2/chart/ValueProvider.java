/*
 * Package-private hook returning a numeric value for a given slice.
 */
package CVS.ComponentsV2.chart;

interface ValueProvider
{
	double getValue(ColorRule slice);
}
