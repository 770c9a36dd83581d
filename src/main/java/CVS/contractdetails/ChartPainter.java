package CVS.contractdetails;

import CVS.LifecycleObject;
import CVS.collections.DoubleSlice;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Draws a ChartData series as a filled area. The path and stroke are reused for every paint.
 */
class ChartPainter extends LifecycleObject {

	private ChartData chartData;
	private Color lineColor;
	private GeneralPath path;
	private Stroke stroke;

	public ChartPainter(ChartData data) {
		chartData = data;
		lineColor = new Color(30, 61, 115);
		path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		stroke = new BasicStroke(1F, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// After release, paint draws nothing, because paintData returns on null.
		chartData = null;
		super.release();
	}

	/**
	 * paint the graphics in the rectangle (x,y) with (w,h)
	 */
	public void paint(Graphics g, int x, int y, int w, int h) {
		try {
			paintData(g, x, y, w, h, chartData);
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Contract Details - Chart View - paint");
		}
	}

	/**
	 * painting the graphics
	 */
	private void paintData(Graphics g, int x, int y, int w, int h,
			ChartData chartData) {

		if (chartData == null) {
			return;
		}

		DoubleSlice slice = chartData.getSeries();
		if (slice == null) {
			return;
		}

		double max, min;
		double diff;
		int rectHeight;

		try {
			Graphics2D g2d = (Graphics2D) g;

			// The caller's stroke and antialias hint are saved here and restored after the fill.
			Stroke stroke = g2d.getStroke();
			Object aa = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

			g2d.setPaint(lineColor);
			g2d.setStroke(this.stroke);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			path.reset();

			min = chartData.getLow();
			max = chartData.getHigh();
			diff = max - min;
			// Nothing is added to the path when low or high is NaN or they are equal, so there is
			// no division by zero. The empty path is still filled.
			if (!Double.isNaN(diff) && Double.compare(diff, 0D) != 0) {
				int count = slice.size();
				int gap = 5; // the gap between last point and bottom of rect
				int pad = 2; // the padding of the graph itself

				// height available for the graph
				rectHeight = h - (pad << 1) - gap;
				int step = 2;
				int stepWidth = 2;

				int valBar = w - (pad << 1);
				int viewBars = valBar / step;
				int viewCount = 0;
				// The step widens until no more bars fit than there are values. For example, w 304
				// and count 100 give valBar 300, then step 3 and viewBars 100.
				if (viewBars > count && count > 2) {
					// optimal step
					while (viewBars > count) {
						stepWidth++;
						viewBars = valBar / stepWidth;
					}
				}
				step = stepWidth;

				// select the last values that fit into the width
				viewCount = Math.max(0, count - viewBars);

				// recalc min, max from selection
				if (viewCount > 0) {
					min = Double.NaN;
					max = Double.NaN;
					for (int i = viewCount; i < count; i++) {
						double v = slice.get(i);
						if (!Double.isNaN(v)) {
							if (Double.isNaN(min))
								min = v;
							else
								min = Math.min(min, v);
							if (Double.isNaN(max))
								max = v;
							else
								max = Math.max(max, v);
						}
					}
				}

				// -----paint the graphics here
				int startX = x + pad;

				// if we have a negative min the drawing
				// should start with area beneath the graph axis
				if (Double.compare(min, 0D) < 0) {
					if (Double.compare(max, 0D) < 0) {
						max = 0d;
					}

					int crossX = startX;
					// we need to find the 0 ordinate of the scale
					int zY = y + pad + rectHeight
							- (int) Math.round(rectHeight * (0 - min) / (max - min));

					// paint the first piece
					PathUtils.lineToSafe(path, crossX, zY);

					int x2 = crossX;
					int y1 = zY;
					for (int i = viewCount; i < count; i++) {
						double val = slice.get(i);
						int py = y + pad + rectHeight
								- (int) Math.round(rectHeight * (val - min) / (max - min));
						// check if we have crossed 0
						if ((y1 < zY && py > zY) || (y1 > zY && py < zY)) {
							// we need to compute the x ordinate of the intersection
							// with "0" axis
							crossX = x2 + (startX - x2) * (zY - y1) / (py - y1);
							PathUtils.lineToSafe(path, crossX, zY);
						}
						PathUtils.lineToSafe(path, startX, py);
						x2 = startX;
						y1 = py;
						startX += step;
					}
					// we close the bottom line and the interrupted path
					PathUtils.lineToSafe(path, startX - step, zY);
					PathUtils.lineToSafe(path, crossX, zY);
					path.closePath();
				}
				else {
					for (int i = viewCount; i < count; i++) {
						double val = slice.get(i);
						int py = y + pad + rectHeight
								- (int) Math.round(rectHeight * (val - min) / (max - min));
						PathUtils.lineToSafe(path, startX, py);
						startX += step;
					}
					// The non-negative case closes the area along a line gap pixels below the
					// graph rectangle.
					startX -= step;
					PathUtils.lineToSafe(path, startX, y + pad + rectHeight + gap);
					startX = x + pad;
					PathUtils.lineToSafe(path, startX, y + pad + rectHeight + gap);
					path.closePath();
				}
			}

			g2d.fill(path);
			g2d.setStroke(stroke);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);

		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
					"Contract Details - Chart View - paint data");
		}
	}

}
