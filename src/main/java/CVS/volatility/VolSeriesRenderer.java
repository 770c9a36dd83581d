/*
 * Draws one named chart series: for each point in the list view it reads a value through its
 * selector, maps strike and value through the shared scale, marks the point and joins it to the
 * last one drawn. Visibility here is only a flag; the panel decides which renderers the canvas
 * gets.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

class VolSeriesRenderer extends LifecycleObject {

	private String seriesName;
	private boolean visible;
	private Color color;
	private VolValueSelector valueSource;
	private ObjectListView points;
	private ChartScale scale;

	public VolSeriesRenderer(VolatilityChartPanel owner, String seriesName, Color color,
			ChartScale scale, VolValueSelector valueSource) {
		super();
		Objects.requireNonNull(owner);
		this.seriesName = seriesName;
		this.color = color;
		this.valueSource = valueSource;
		this.scale = scale;
		visible = true;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		color = null;
		valueSource = null;
		scale = null;
		super.release();
	}

	public String getSeriesName()
	{
		return seriesName;
	}

	public VolValueSelector getValueSource()
	{
		return valueSource;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean newState)
	{
		visible = newState;
	}

	public void setPoints(ObjectListView updatedPoints)
	{
		points = updatedPoints;
	}

	public void draw(Graphics g)
	{
		if (points == null)
			return;
		int xPosition;
		int yPosition;
		int prevX = 0;
		int prevY = 0;

		g.setColor(color);
		VolChartPoint p;
		double strike;
		double value;
		for (int i=0; i<points.size(); ++i) {
			p = (VolChartPoint) points.get(i);
			if (p == null)
				continue;
			strike = p.getStrike();
			value = valueSource.getValue(p);
			// Points with a NaN value or a strike outside the visible range are skipped without
			// resetting the previous position, so the line bridges the gap to the next point
			// drawn.
			if (Double.isNaN(value))
				continue;
			if (Double.compare(strike, scale.getVisibleMin()) < 0 ||
				Double.compare(strike, scale.getVisibleMax()) > 0)
				continue;
			xPosition = scale.valueToPixelX(strike);
			yPosition = scale.valueToPixelY(value);
			// Three one-pixel rows form a 3x3 marker centred on the point.
			g.drawLine(xPosition-1, yPosition-1, xPosition+1, yPosition-1);
			g.drawLine(xPosition-1, yPosition, xPosition+1, yPosition);
			g.drawLine(xPosition-1, yPosition+1, xPosition+1, yPosition+1);
			// Zero stands for "nothing drawn yet", so the first point is not joined, and neither
			// is a point whose previous mark sat at pixel 0.
			if (prevX > 0 && prevY > 0)
				g.drawLine(prevX, prevY, xPosition, yPosition);
			prevX = xPosition;
			prevY = yPosition;
		}
	}
}
