package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Draws one series as a line with dots inside the view time range and hit-tests its points. Points
 * must be in ascending time order, because every loop stops early on that assumption.
 */
class CurvePainter extends LifecycleObject {
	private CurveSeries curveModel;
	private ViewRange timeRange;
	private ValueMapper axis;
	private Stroke myStroke;
	private GeneralPath path;
	private Ellipse2D pointShape;
	
	public CurvePainter(CurveSeries curveModel, ViewRange timeRange, ValueMapper axis) {
		this.curveModel = curveModel;
		this.axis = axis;
		this.timeRange = timeRange;
		
		// Without a series, the stroke uses a thickness of 2.
		int thickness = 2;
		
		if (curveModel.getSeries() != null) {
			thickness = curveModel.getSeries().getThickness();
		}
		myStroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
		path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		pointShape = new Ellipse2D.Double();		
	}
	

	// Prepare this component for final garbage collection
	@Override
	public void release() {		
	    if (isReleased2()) return;

		timeRange = null;
		axis = null;
		curveModel = null;
	
		super.release();
	}
	
  public void paintCurve(Graphics g) {
		try {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(curveModel.getSeries().getColor());

			// Save original stroke
			Stroke originalStroke = g2.getStroke();
			g2.setStroke(myStroke);

			// Reset path first
			path.reset();

			// Get timeframe to show and set start
			long viewMinTime = timeRange.getMinTime();
			long viewMaxTime = timeRange.getMaxTime();
			// Integer.MAX_VALUE marks that there is no previous point, so the first drawn point
			// starts the path with moveTo.
			int prevX = Integer.MAX_VALUE;
			int prevY = Integer.MAX_VALUE;
			ObjectListView points = curveModel.getPoints();
			
			CurvePoint beforeWindow = null;
			// Find the last point before the window
			for (int i = 0; i < points.size(); i++) {
				CurvePoint point = (CurvePoint) points.get(i);
				if (point.getTime() < viewMinTime) {
					// This keeps the last point before the window. The line then enters from the
					// left edge, although that point gets no dot.
					beforeWindow = point;
				} else {
					break;
				}
			}

			// If we found a point before the window, use it as the starting point
			if (beforeWindow != null) {
				int x1 = axis.timeToPixel(beforeWindow.getTime());
				int y1 = axis.valueToPixel(beforeWindow.getValue());

				// Move to the point before the visible window
				path.moveTo(x1, y1);

				// Update previous coordinates for line drawing
				prevX = x1;
				prevY = y1;
			}

			// Containment loop
			for (int i = 0; i < points.size(); i++) {
				CurvePoint point = (CurvePoint) points.get(i);

				if (point == null) {
					// A null entry ends drawing, and later points are skipped.
					break;
				}

				// Check next point time
				long nextTime = point.getTime();

				// Fast forward to the first in the in timeframe
				if (nextTime >= viewMinTime) {

					int activeX = axis.timeToPixel(point.getTime());
					int activeY = axis.valueToPixel(point.getValue());

					// Draw point
					pointShape.setFrame(activeX - 4, activeY - 4, 8, 8);
					// Each dot is 8 px across, centered on the point.
					g2.fill(pointShape);

					// Create a line to previous or move when at the start
					if ((prevX != Integer.MAX_VALUE) && (prevY != Integer.MAX_VALUE)) {
						path.lineTo(activeX, activeY);
					} else {
						path.moveTo(activeX, activeY);
					}

					// Set the next series start and store a new value
					prevX = activeX;
					prevY = activeY;
					// The first point past the window is still joined and drawn, so the line runs
					// out to the right edge. The loop stops there.
					if (nextTime > viewMaxTime) {
						break;
					}
				}
			}

			// Draw the entire path
			g2.draw(path);
			// Antialiasing and stroke are reset so later painting with the same Graphics is
			// unaffected.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			// Restore original stroke
			g2.setStroke(originalStroke);

		} catch (Throwable exception) {
			ErrorReporter.report(exception, this.getClass(), "FC - paint curve");
		}
	} 
  
  public CurvePoint findPointAt(int x, int y) {
		// Calculate the timeframe to show and set start
		long minTime = timeRange.getMinTime();
		long maxTime = timeRange.getMaxTime();
		
		// The hit box reaches 4 px on each side of the cursor, 9 px across.
		final int PIXEL_TOLERANCE = 4;

		// Convert pixel rectangle to time/value rectangle
		long leftTime = axis.pixelToTime(x - PIXEL_TOLERANCE);
		long rightTime = axis.pixelToTime(x + PIXEL_TOLERANCE);
		// y + 4 gives the bottom because screen y grows downward. The check below needs
		// bottomValue not above topValue, or nothing matches.
		double bottomValue = axis.pixelToValue(y + PIXEL_TOLERANCE);
		double topValue = axis.pixelToValue(y - PIXEL_TOLERANCE);
		
		ObjectListView points = curveModel.getPoints();

		// Containment loop
		for (int i = 0; i < points.size(); i++) {
			CurvePoint point = (CurvePoint) points.get(i);

			// Check next point time
			long nextTime = point.getTime();

			// Fast forward to the first in the in timeframe
			if (nextTime >= minTime) {
				if (nextTime <= maxTime) {
					if ((leftTime <= nextTime) && (nextTime <= rightTime)) {
						if ((Double.compare(bottomValue, point.getValue()) <= 0) && 
								(Double.compare(	point.getValue(),topValue) <= 0)) {
							// The first matching point in list order wins.
							return point;
						}
					}
				} else {
					// Once past the window, later points cannot be visible, so the search stops.
					break;
				}
			}
		}
		
		// There is no point on that coordinate
		return null;
	}
	
	// Returns the first visible point whose time lies within a few pixels of x;
	// the y coordinate is not checked
	public CurvePoint findPointAtX(int x) {		
		// Define area to show and test if this point is inside
		long minTime = timeRange.getMinTime();
		long maxTime = timeRange.getMaxTime();
		
		final int PIXEL_TOLERANCE = 4;

		// Convert pixel rectangle to time/value rectangle
		long leftTime = axis.pixelToTime(x - PIXEL_TOLERANCE);
		long rightTime = axis.pixelToTime(x + PIXEL_TOLERANCE);
		
		ObjectListView points = curveModel.getPoints();

		// Containment loop
		for (int i = 0; i < points.size(); i++) {
			CurvePoint point = (CurvePoint) points.get(i);

			// Check next point time
			long nextTime = point.getTime();

			// Fast forward to the first in the in timeframe
			if (nextTime >= minTime) {
				// When reaching the end simply break (No results found)
				if (nextTime <= maxTime) {
					if ((leftTime <= nextTime) && (nextTime <= rightTime)) {
					
							return point;
					}
				} else {
					break;
				}
			}
		}
		
		// There is no point on that coordinate
		return null;
	}
}
