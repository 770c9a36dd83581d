/*
 * A plain holder of a rectangle in double coordinates plus a timestamp. The chart argument is only
 * checked for null and is not kept.
 */
package CVS.chart;

import java.util.Objects;

class PaneBounds
{
	long timestamp;
	double x, y, width, height;

	PaneBounds(ChartArea chart, long timestamp, double x, double y, double width, double height)
	{
		Objects.requireNonNull(chart);
		this.timestamp = timestamp;
		setRect(x, y, width, height);
	}

	private void setRect(double x, double y, double width, double height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
