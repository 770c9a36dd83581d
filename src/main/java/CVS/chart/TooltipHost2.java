/*
 * Host contract for a zoom value and for adding and removing ChartTooltip2 objects.
 */
package CVS.chart;

public interface TooltipHost2 {

	float getZoom();

	void addTooltip(ChartTooltip2 tooltip);

	void removeTooltip(ChartTooltip2 tooltip);
}
