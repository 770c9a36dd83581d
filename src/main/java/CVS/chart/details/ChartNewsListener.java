/*
 * Callbacks from ChartNewsData: one after its first bar scan, then one for each bar added, removed
 * or updated.
 */
package CVS.chart.details;

public interface ChartNewsListener
{
	void onInitialized(ChartNewsData chart);

	void onBarAdded(ChartNewsData chart, NewsBar bar);

	void onBarRemoved(ChartNewsData chart, NewsBar bar);

	void onBarUpdated(ChartNewsData chart, NewsBar bar);
}
