/*
 * Maps a bar to one double; the implementations here return NaN for null.
 */
package CVS.chart;

interface ValueExtractor {
	public double getValue(PriceBar bar);
}
