/*
 * Callbacks a node layout and its ports make on their owner: bounds, zoom, tooltips and port
 * binding.
 */
package CVS.chart;

import java.awt.Rectangle;

public interface NodeOwner {

	void highlight(SeriesDescriptor symbol);

	void bindPort(ChartKey symbolId, NamedItem label);

	float getZoom();

	void applyStyle(ChartTooltip2 tooltip);

	void applyDecoration(ChartTooltip2 tooltip);

	Rectangle getBounds();
}
