/*
 * Hands out a time converter for a given chart.
 */
package CVS.q.c.timezone;

import CVS.chart.AbstractChart;

public interface ZoneProvider {

	public ZoneConverter createDisplay(AbstractChart chart);
}
