/*
 * Creates a new SeriesBuffer on each call, with one initial row of 500 slots; the expression
 * argument is not consulted.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

public class SeriesCacheFactory {
	public static UsageCache create(ValueProvider expr) {
		return new SeriesBuffer(1, 500);
	}
}
