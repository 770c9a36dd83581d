/*
 * Draws a linear regression channel on a price chart: two points placed with the mouse pick a
 * range of bars, and a least-squares line is fitted to one price field of those bars. Two filled
 * areas extend above and below that line by a multiple of the mean absolute residual. Mouse
 * handlers running in mode 2 place the start and stop points, and the started and finished flags
 * order that placement. Once placement is finished, ensurePointIndex maps the points to bar
 * indices, fits the line with calculateRegression, and has updatePosition write the line, the
 * points and both areas. ensurePointIndex also reruns after property changes, point drags, layout
 * updates and chart moves, except that the dragging flag holds back recomputation during layout
 * updates.
 */
package CVS.chart.gann;

import CVS.AppContext;
import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.ChartCoordinates;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.FillAreaOval;
import CVS.chart.drawing.FillableShape;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.PrimitivePoint;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

public class RegressionTrendLine extends TrendLinePrimitive
{
	/**
	 * Endpoints of the channel, looked up by id in createPoints; updatePosition and the mouse
	 * handlers keep them equal to the line's ends.
	 */
	private HandledPoint startPoint, stopPoint;
    /**
     * Quadrilaterals between the regression line and its upper and lower bands, rebuilt by
     * updatePosition and hidden whenever too few bars fall in range.
     */
    private FillAreaOval upArea, downArea;
	private LineShape line;
	/**
	 * Name of the PriceBar field to fit: "High", "Low" or "Open", with any other value reading the
	 * bar's last field.
	 */
	private String source;
	private Color upAreaColor  = Color.blue;
	private Color downAreaColor = Color.red;
    /**
     * Band multipliers applied to meanDeviation; the property editor limits each to 0..5.
     */
    private int upperDeviation  = 2, lowerDeviation = 2;
	/**
	 * started is set by the first press in mode 2 and finished by the second press or by a release
	 * far enough from the start; dragging stops updatePointLayout from recomputing while the
	 * primitive or a point is moved.
	 */
	private boolean started,
		          finished,
				  dragging;

    /**
     * Last coordinate arrays given to calculateRegression, which predict-based deviation sums read
     * back.
     */
    private double[] xValues, yValues;

	// First order polynom coeffs
	private double a1,a0;
	/**
	 * meanDeviation is the mean absolute residual of the fit and sets the band width; stdDeviation
	 * is the root-mean-square residual.
	 */
	private double meanDeviation, stdDeviation;

	public RegressionTrendLine(String id, ChartContainer container)
	{
		super(id, container);
		// Matches the "High" value that visitProperties offers for the Source property.
		source = "High";
	}


	@Override
	protected void createPrimitives()
	{
		try
		{
			// The superclass must create its primitives first, because the line is fetched from
			// them by the name "Line".
			super.createPrimitives();

			upArea = new FillAreaOval(this, "Up area", getStickMode(), getValueMode());
			downArea = new FillAreaOval(this, "Down area", getStickMode(), getValueMode());

            addPrimitive(upArea);
            addPrimitive(downArea);

			// The cast assumes the primitive registered as "Line" is a LineShape; a failure lands
			// in the catch below and leaves line null.
			line = (LineShape)getPrimitive("Line");
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Build Components Set");
		}
	}


	@Override
	protected void createPoints()
	{
		try
		{
			// Start Point and Stop Point come from the superclass; their handles are turned off so
			// only the points themselves can be dragged.
			super.createPoints();

			startPoint = findPointById("Start Point");
			stopPoint  = findPointById("Stop Point");

			startPoint.setHandlesEnabled(false);
			stopPoint.setHandlesEnabled(false);
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Build sensitive points");
		}
	}


	@Override
	protected void visitProperties(PropertyVisitor visitor)
	{
		try
		{
			super.visitProperties(visitor);

			PropertyListener listener = getPropertyHandler();
    		PropertyFactory  factory  = PropertyFactory.getInstance();
            Property 		 property;

			// Each property gets the shared handler so that any edit reaches onPropertyChanged,
			// which reads all five values back by these exact names, including the capital D in
			// "Lower Deviation".
			property = factory.colorProperty("Up area color", upAreaColor);
			property.addChangeListener(listener);
			visitor.visit(property);

			property = factory.colorProperty("Down area color", downAreaColor);
			property.addChangeListener(listener);
			visitor.visit(property);

		    property = factory.intProperty("Upper deviation", upperDeviation, 0, 5);
			property.addChangeListener(listener);
			visitor.visit(property);

    		property = factory.intProperty("Lower Deviation", lowerDeviation, 0, 5);
			property.addChangeListener(listener);
			visitor.visit(property);

			// The four choices match the strings that ensurePointIndex tests when it selects the
			// price field.
			Vector options = new Vector(4);
			options.addElement("High");
			options.addElement("Low");
			options.addElement("Open");
			options.addElement("Close");

			property = factory.stringProperty("Source", "High", options.elements());
			property.addChangeListener(getPropertyHandler());

			visitor.visit(property);
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Create properties set");
		}
    }

    @Override
    public PrimitivePropertiesDialog createEditor()
    {
    	return new PrimitivePropertiesDialog(Messages.getMessage("Charts","id_regression_trend_properties"),
			                                 getProperties());
    }


	@Override
	protected void onPropertyChanged(Property property)
	{
		try
		{
			super.onPropertyChanged(property);

			PropertyContainer properties = getProperties();

			// Every value is reread on any single change, so the casts depend on the property
			// factory storing Color, Integer and String values under these names.
			upAreaColor = (Color)properties.getProperty("Up area color").getValue();
			downAreaColor = (Color)properties.getProperty("Down area color").getValue();
			upperDeviation  = (Integer)properties.getProperty("Upper deviation").getValue();
			lowerDeviation  = (Integer)properties.getProperty("Lower Deviation").getValue();

			source = (String)properties.getProperty("Source").getValue();

			// Recomputes the fit so that a new source or band multiplier takes effect at once.
			ensurePointIndex();
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Primitive property changed");
		}
	}

	@Override
	public void updateBounds( Graphics g )
	{
		// When the drawing moves with the chart, the bar range under the points can shift, so the
		// regression is refitted before the bounds are computed.
		if( getPositioningSettings().isMoveWithChart() )
			ensurePointIndex();

		super.updateBounds(g);
	}


	@Override
	public boolean handleMouseDragStart(int x, int y)
	{
		try
		{
			// Outside mode 2 the press starts an ordinary move of the primitive, and dragging
			// suppresses refitting until the release.
			if (getMode() != 2)
			{
				dragging = true;
				return super.handleMouseDragStart(x, y);
			}

			String sticker = getStickMode();
			String valuer  = getValueMode();
			Coordinates scale  = getScale();

			// The x is converted to a scaled axis value and the y to a percent; the 5.0 tolerance
			// in handleMouseDragEnd compares against these units.
			double work_x = scale.toScaledValue(sticker, x);
			double work_y = scale.toPercent(valuer, y);

            if (!started)
			{
				line.setStartX(work_x);
				line.setStartY(work_y);
				line.setEndX(work_x);
				line.setEndY(work_y);

				startPoint.setX(work_x);
				startPoint.setY(work_y);

				stopPoint.setX(work_x);
				stopPoint.setY(work_y);

				// Draws a zero-length channel at the press point; meanDeviation still holds its
				// previous value here, or 0 if no fit has run yet.
				updatePosition(work_x,work_x,work_y,work_y);

				setCursorType(Cursor.CROSSHAIR_CURSOR);
				started = true;
			}
			else if (!finished)
			{
				// A second press finishes placement at this point, which covers the
				// click-move-click style when the first release was within the tolerance.
				line.setEndX(work_x);
				line.setEndY(work_y);

				stopPoint.setX(work_x);
				stopPoint.setY(work_y);

				invalidateBounds();
				setMode((byte) 1);
				setCursorType(Cursor.DEFAULT_CURSOR);
				finished = true;

				ensurePointIndex();
			}
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Mouse pressed event");
		}

		return true;
	}

    @Override
    public boolean handleMouseDragEnd(int x, int y)
	{
		try
		{
			if (getMode() != 2)
			{
				dragging = false;
				return super.handleMouseDragEnd(x, y);
			}

			String sticker = getStickMode();
			String valuer  = getValueMode();
			Coordinates scale = getScale();

			double work_x = scale.toScaledValue(sticker, x);
			double work_y = scale.toPercent(valuer, y);

			// A release within 5 units of the start on both axes is treated as a click, so
			// placement stays open for a second press.
			double delta_x = Math.abs(startPoint.getX() - work_x);
			double delta_y = Math.abs(startPoint.getY() - work_y);

			// Eliminate errors
			if (delta_x < 5.0 && delta_y < 5.0)
			{
				return true;
			}

			if (!finished)
			{
				line.setEndX(work_x);
				line.setEndY(work_y);

				stopPoint.setX(work_x);
				stopPoint.setY(work_y);

				invalidateBounds();
				setMode((byte) 1);
				setCursorType(Cursor.DEFAULT_CURSOR);
				finished = true;

				ensurePointIndex();
			}
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Mouse released event");
		}

		return true;
	}


	@Override
	public boolean handleMouseDragMove(int x, int y)
	{
		try
		{
			if (getMode() != 2)
				return super.handleMouseDragMove(x, y);

			// Between the first press and completion, the end follows the pointer so the line
			// stretches live.
			if (started && !finished)
			{
				String sticker = getStickMode();
				String valuer  = getValueMode();
				Coordinates scale  = getScale();

				double work_x = scale.toScaledValue(sticker, x);
				double work_y = scale.toPercent(valuer, y);

				line.setEndX(work_x);
				line.setEndY(work_y);

				stopPoint.setX(work_x);
				stopPoint.setY(work_y);

				invalidateBounds();
			}
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Mouse dragged event");
		}

		return true;
	}

	@Override
	public boolean handleMouseMoved(int x, int y)
	{
		try
		{
			if (getMode() != 2)
				return super.handleMouseMoved(x, y);

			// Same stretching as handleMouseDragMove, so placement also works with the button
			// released.
			if (started && !finished)
			{
				String sticker = getStickMode();
				String valuer  = getValueMode();

				Coordinates scale = getScale();
				double work_x = scale.toScaledValue(sticker, x);
				double work_y = scale.toPercent(valuer, y);

				line.setEndX(work_x);
				line.setEndY(work_y);

				stopPoint.setX(work_x);
				stopPoint.setY(work_y);

				invalidateBounds();
			}
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Mouse moved event");
		}

		return true;
	}


	/**
	 * Intentionally empty: single primitives are not moved on their own; the channel moves as a
	 * whole or through its points.
	 */
	@Override
	protected void dragPrimitive(ChartElement primitive, int x, int y)
	{}

	@Override
	public void updatePrimitiveLayout()
	{
        SensitivePoint start_pt = getPoint("Start Point");
        SensitivePoint stop_pt  = getPoint("Stop Point");

        // Converts the line's stored ends with their ratios and copies them into the two sensitive
        // points, keeping the points on the line.
        double x1r = toRatioX( line.getStartX(), line.getStartXRatio());
        double y1r = toRatioY( line.getStartY(), line.getStartYRatio());
        double x2r = toRatioX( line.getEndX(), line.getEndXRatio());
        double y2r = toRatioY( line.getEndY(), line.getEndYRatio());

        start_pt.setX(x1r);
        start_pt.setY(y1r);
        stop_pt.setX(x2r);
        stop_pt.setY(y2r);
    }

	@Override
	public void updatePointLayout()
	{
		try
		{
			super.updatePointLayout();
			// Skipped during a drag so the fit is not redone on every mouse step; onPointDragEnd
			// and handleMouseDragEnd handle the refit.
			if (!dragging)
				ensurePointIndex();
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Update components position");
		}
	}

	@Override
	protected void onPointDrag(SensitivePoint pt, int x, int y)
	{
		try
		{
            // The bands are hidden while a point is moved because they are only refitted when the
            // drag ends.
            upArea.setHidden(true);
            downArea.setHidden(true);
			dragging = true;
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Sensitive point begin dragged");
		}
	}


	@Override
	protected void onPointDragEnd(SensitivePoint pt, int x, int y)
	{
		try
		{
			upArea.setHidden(false);
			downArea.setHidden(false);
			dragging = false;
			ensurePointIndex();
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Sensitive point end dragging");
		}
	}


	private void ensurePointIndex()
	{
		try
		{
			// sanity check...
			if (!(getScale() instanceof ChartCoordinates))
				return;

			ChartCoordinates scale = (ChartCoordinates)getScale();
			AbstractChart chart  = scale.getCoordinatesOffset().getChart();

			// One candle slot is the start padding plus the end padding; for example, 4 + 6 gives
			// a 10-pixel slot.
			int candle_space = scale.getStartPadding();
			int candle_inner = scale.getEndPadding();
			int candle_width = candle_space + candle_inner;

			int offset = scale.getOffsetPixels();
			Rectangle bounds = scale.getPlotBounds();

			// The points are rounded and ordered, so drawing right to left gives the same range as
			// drawing left to right.
			double startRatioX = Math.round(toRatioX(startPoint.getX(), startPoint.getXRatio()));
			double stopRatioX  = Math.round(toRatioX(stopPoint.getX(), stopPoint.getXRatio()));

			double xmin = Math.min(startRatioX, stopRatioX);
			double xmax = Math.max(startRatioX, stopRatioX);

			int start_index = getAnchorIndex((int)xmin);
			int stop_index  = getAnchorIndex((int)xmax);

			// no point create area
			if( start_index == -1 ) {
				upArea.setHidden(true);
				downArea.setHidden(true);
				return;
			}

			if( stop_index == -1 ) {
				// A stop point past the last bar is clamped to the item count; with no items,
				// nothing is fitted.
				stop_index = chart.getStartTime().size();
				if( stop_index == 0 || stop_index == -1 )
					return;
			}

			// sanity check...
			if (start_index == stop_index)
			{
				upArea.setHidden(true);
				downArea.setHidden(true);
				return;
			}

			if (upArea.isHidden() || downArea.isHidden())
			{
				upArea.setHidden(false);
				downArea.setHidden(false);
			}
			// scaledArgh1 is the scaled value at the absolute pixel of axis value 0, truncated to
			// int and then halved by integer division; it is subtracted from both ends below.
			int borderArgh = (int)scale.toPixelX(getStickMode(), 0.0),
				borderArgh2 = Math.abs(borderArgh);
			double scaledArgh1 = (int)scale.toScaledValue(getStickMode(), borderArgh2)/2;
			// calculate the meeting point of the trend line...
			int x = start_index*candle_width + offset + (candle_space >> 1) + bounds.x;
			int x2 = stop_index*candle_width + offset + (candle_space >> 1) + bounds.x;
			double y = scale.toScaledValue(getStickMode(), x)-scaledArgh1;
			double y2 = scale.toScaledValue(getStickMode(), x2)-scaledArgh1;

			java.util.List values = new ArrayList();
			java.util.List bars = new ArrayList();

			// Null items are dropped, so i in the loops below counts positions in this list rather
			// than chart items.
			for (int i = 0; i < chart.getStartTime().size(); i++)
			{
				  PriceBar bar = ((PriceBar)chart.getStartTime().itemAt(i));
				  if (bar != null)
						bars.add(bar);
			}


			int size = bars.size();

			if (size <= 1)
			{
				upArea.setHidden(true);
				downArea.setHidden(true);
				return;
			}

			for (int i = 0; i < size; i++)
			{
				// The bar's pixel x comes from the drawer's index of its openInterest value, not
				// from its position in the list.
				int x0 = chart.getChartDrawer().indexOf(((PriceBar)bars.get(i)).openInterest);

				int x1 = bounds.x+offset+(candle_space  >> 1)  + x0*candle_width;

				// price value selected by the source property
				double priceField = 0;
				if (source.contentEquals("High"))
				  priceField = ((PriceBar)bars.get(i)).high;
				else if (source.contentEquals("Low"))
				  priceField = ((PriceBar)bars.get(i)).low;
				else if (source.contentEquals("Open"))
				  priceField = ((PriceBar)bars.get(i)).first;
				else
				  priceField = ((PriceBar)bars.get(i)).last;

				// Bars with a NaN price are left out of the fit without stopping the loop.
				if (Double.isNaN(priceField))
				  continue;

				// add point if in range only
				if (start_index <= i && i <= stop_index)
					   values.add(new PrimitivePoint(x1, priceField, getScale()));
			}

			int beginAt = 0,
				endAt = values.size();

			// A line needs at least two points; with fewer, the bands are hidden and the previous
			// fit is kept.
			if (endAt - beginAt < 2)
			{
				upArea.setHidden(true);
				downArea.setHidden(true);
				return;
			}

			double x_vals[] = new double[endAt-beginAt];
			double y_vals[] = new double[x_vals.length];

			for (int i = beginAt; i < endAt; i++)
			{
				  PrimitivePoint pt = (PrimitivePoint)values.get(i);

				  x_vals[i-beginAt]  = toRatioX(pt.getX(), pt.getXRatio());
				  y_vals[i-beginAt]  = toRatioY(pt.getY(), pt.getYRatio());
			}


			// Sets a1, a0 and the deviations that predict and updatePosition read next.
			calculateRegression(x_vals, y_vals);

			// update area position and shape
			updatePosition(y,y2,predict(x),predict(x2));
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Create new regression line");
		}
	}

	private void updatePosition(double x, double xx, double y, double yy)
	{
		try
		{
			// For example, y = 100 with meanDeviation 1.5 and both multipliers 2 gives an upper
			// edge at 103 and a lower edge at 97; a multiplier of 0 collapses that band onto the
			// line.
			double ly1 = y + meanDeviation * upperDeviation;
			double ly2 = yy + meanDeviation * upperDeviation;

			double hy1 = y - meanDeviation * lowerDeviation;
			double hy2 = yy - meanDeviation * lowerDeviation;

			((FillableShape)upArea).setFillColor(upAreaColor);
			((FillableShape)downArea).setFillColor(downAreaColor);

			line.setStartX(x);
			line.setStartY(y);
			line.setEndX(xx);
			line.setEndY(yy);

			startPoint.setX(x);
			startPoint.setY(y);
			stopPoint.setX(xx);
			stopPoint.setY(yy);

			// These ratios give the x of all four corners and the y of the two corners that lie on
			// the line.
			double x1 = startPoint.getXRatio();
            double x2 = stopPoint.getXRatio();
			double y1 = startPoint.getYRatio();
			double y2 = stopPoint.getYRatio();

			double xr[] =  {x1, x2, x2, x1};

			Coordinates scale = getScale();

			double yl1 = scale.valueToRatio(hy1);
			double yl2 = scale.valueToRatio(hy2);

			// yh1 and yh2 are taken from ly2 and ly1 in that order, so the ratio array lists
			// corners in the same order as the value arrays: start, stop, stop edge, start edge.
			double yh1 = scale.valueToRatio(ly2);
			double yh2 = scale.valueToRatio(ly1);

			double yr_low[]  = {y1,y2,yl2,yl1};
			double yr_high[] = {y1,y2,yh1,yh2};

			// Each area is the quadrilateral from the line's start to its end, then back along its
			// band edge.
			upArea.setPoints( new double[]{x,xx,xx,x}, new double[]{y,yy,ly2,ly1}, xr, yr_high);
			downArea.setPoints( new double[]{x,xx,xx,x}, new double[]{y,yy,hy2,hy1}, xr, yr_low);
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Update position");
		}
	}


	private int getAnchorIndex(int x)
	{
		try
		{
			ChartCoordinates scale = (ChartCoordinates)getScale();
			AbstractChart chart  = scale.getCoordinatesOffset().getChart();

			// Adds the absolute pixel of axis value 0 to the pixel of x, then divides the distance
			// from the first bar centre by the slot width. For example, with offset 0, plot left 0
			// and padding 4 and 6, pixel 33 gives (33 - 2) / 10 = 3.
			int pixel_x = (int)scale.toPixelX(getStickMode(), x) + (int)Math.abs(scale.toPixelX(getStickMode(), 0.0));
			int candle_space = scale.getStartPadding();
			int candle_inner = scale.getEndPadding();

			int offset = scale.getOffsetPixels();
			Rectangle bounds = scale.getPlotBounds();

			int candle_width = candle_space + candle_inner;
			int percandle = (pixel_x - (offset +(candle_space >> 1) + bounds.x))/candle_width;
			int left_bound = percandle*candle_width - (candle_inner >> 1);
			int right_bound = (percandle+1)*candle_width- (candle_inner >> 1)-1;

			// Moves one slot left or right when the pixel lies outside [slot * index - half end
			// padding, next slot - half end padding - 1]; for pixel 33 that range is 27..36, so 3
			// stays.
			if (pixel_x < left_bound)
			{
				percandle = percandle - 1;
			}
			else if (pixel_x > right_bound)
			{
				percandle = percandle + 1;
			}

			// return when series is in range...
			if (percandle < chart.getStartTime().size())
				return percandle;
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Get anchor index");
		}

		return -1;
	}


    private void calculateRegression( double[] x, double[] y )
	{
		try
		{
        	this.xValues = x;
    		this.yValues = y;

            a1 = 0; a0 = 0;

			meanDeviation = 0.0;
			stdDeviation = 0.0;

            int length = yValues.length;

            double sumA = 0, sumB = 0, sumC = 0, sumD = 0;

            // Ordinary least squares: slope = (n Σxy - Σx Σy) / (n Σx² - (Σx)²) and intercept =
            // (Σy - slope Σx) / n. For example, x = {0,1,2} and y = {1,3,5} give slope 12 / 6 = 2
            // and intercept (9 - 6) / 3 = 1.
            for (int i = 0; i < length;i++) {
                sumA += xValues[i];
                sumB += yValues[i];
                sumC += xValues[i] * yValues[i];
                sumD += xValues[i] * xValues[i];
            }

           try
		   {
			  // When all x are equal, the denominator is zero, and double division gives NaN or an
			  // infinity rather than an exception.
			  a1 = (length*sumC - sumA*sumB) / (length * sumD - sumA * sumA );
		   }
		   catch (Throwable ex)
		   {
			  AppContext.ErrorReporter.report(ex, getClass(),"calculate slope");
			  a1 = 0.0;
		   }

		   try
		   {
            	a0 = (sumB - a1 * sumA) / length;
		   }
		   catch (Throwable ex)
		   {
			  AppContext.ErrorReporter.report(ex, getClass(),"calculate intercept");
			  a0 = 0.0;
		   }

		   try
		   {
			   meanDeviation = 0.0;
			   stdDeviation = 0.0;

			   // Residuals are measured against the fitted line; in the example above every
			   // residual is 0, so the bands collapse onto the line.
			   for (int i = 0; i < length; i++)
			   {
					stdDeviation = stdDeviation + Math.pow((yValues[i] - predict(xValues[i])), 2.0);
					meanDeviation = meanDeviation + Math.abs(yValues[i] - predict(xValues[i]));
			   }

			   meanDeviation = meanDeviation / length;

			   stdDeviation = Math.sqrt(stdDeviation/length);
		   }
		   catch (Throwable ex)
		   {
			  AppContext.ErrorReporter.report(ex, getClass(),"calculate deviation");
			  meanDeviation = 0.0;
			  stdDeviation = 0.0;
		   }
		}
		catch (Throwable ex)
		{
			AppContext.ErrorReporter.report(ex, getClass(),"Calculate slope and intercept");
		}
    }

    public double predict(double x)
	{
        // Evaluates the last fitted line; a1 and a0 stay 0 until calculateRegression has run, so
        // predict returns 0 before then.
        return a1 * x + a0;
    }
}
