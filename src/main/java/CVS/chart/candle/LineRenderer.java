/*
 * Plots an indicator series as a polyline with one vertex at the center of each visible bar slot,
 * and exposes the line's color, width and style as editable properties. The constructor copies the
 * given settings and registers one color property per condition, or a single Line Color, plus Line
 * Width and Line Style. It then builds the stroke. attach writes a changed property back into the
 * copy and rebuilds the stroke. draw maps values to pixels, extends the line to the left and right
 * edges using the values just outside the view, and splits the path wherever the point color
 * changes, so each run is stroked in its own color.
 */
package CVS.chart.candle;

import CVS.ProductConfig;
import CVS.chart.DataSetProvider;
import CVS.chart.GraphicsState;
import CVS.chart.PaintFlags;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueProvider;
import CVS.indicator.formula.FunctionContext;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.Vector;

class LineRenderer
	extends PlotItem
{
	/**
	 * Rebuilt by updateStroke from the thickness and style; draw installs it on the graphics and
	 * restores the previous stroke afterwards.
	 */
	private Stroke			stroke;
	/**
	 * Reset and refilled on each draw; getValueAt tests hits against the path left by the last
	 * draw.
	 */
	private GeneralPath		path;
	/**
	 * Supplies the condition functions that lineColorAt evaluates; cleared on release.
	 */
	private FunctionContext	colorRules;
	
	// settings
	private LineProperties	properties;      

	/**
	 * Copies the given properties and registers the editable
	 * color, width and style attributes.
	 */
	public LineRenderer(LineProperties properties, DataSetProvider data, FunctionContext colorRules)
	{
		super("Line", data);

		// Works on a copy, so edits applied in attach change this renderer's settings only, not
		// the caller's LineProperties.
		this.properties = new LineProperties(properties);
		this.colorRules = colorRules;

		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = attributes.getChangeListener();
		// Each condition's property is named by its id; attach looks conditions up by these same
		// names.
		if(this.properties.isUseColorConditions())
		{
			ObjectListView list = this.properties.getColors();
			for (int i = 0; i < list.size(); i++)
			{
				ColorCondition condition = (ColorCondition)list.get(i);
				Property property = factory.colorProperty(condition.getId(), condition.getColor());
				property.addChangeListener(getDataAccess());
				visitor.visit(property);
			}
		}
		else
		{
			Property property = factory.colorProperty("Line Color", this.properties.getColor());
			property.addChangeListener(getDataAccess());
			visitor.visit(property);
		}

		Property property = factory.intProperty("Line Width", this.properties.getThickness(), 1, 5);
		property.addChangeListener(getDataAccess());
		visitor.visit(property);

	    Vector<String> vStyle = new Vector<String>(2);
		vStyle.addElement("Continuous");
		vStyle.addElement("Interrupted");
		// The style is offered as its label string, and attach maps the chosen string back to the
		// enum.
		property = factory.stringProperty(
			"Line Style", 
			this.properties.getStyle() == LineStyle.CONTINUOUS ? "Continuous" : "Interrupted", 
			vStyle.elements());
		property.addChangeListener(getDataAccess());
		visitor.visit(property);

		path	= new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		stroke	= null;

		updateStroke();
	}
	
	public void release()
	{
		if( isReleased2() )
			return;
				
		colorRules = null;
		
		super.release();
	}
	
	/**
	 * The constructor copies the current, possibly edited, settings again for the clone.
	 */
	public Object clone()
	{
		return new LineRenderer(properties, dataSource, colorRules);
	}
	
	protected void applyAttributes(PropertyVisitor visitor)
	{
	}
	
	/**
	 * Receives the property that changed and updates only the matching setting. The stroke is
	 * rebuilt on every call, so width and style edits take effect on the next draw.
	 */
	protected void attach(Property property)
	{
		PropertyContainer attributes = getAttributes();
		if (properties.isUseColorConditions())
		{
			ObjectListView list = properties.getColors();
			for (int i = 0; i < list.size(); i++)
			{
				ColorCondition condition = (ColorCondition)list.get(i);
				String id = condition.getId();
				if (property.getName() == id)
				{
					Property dateProperty = attributes.getProperty(id);
					condition.setColor((Color)dateProperty.getValue());
				}
			}
		}
		else if (property.getName() == "Line Color")
		{
			Property colorProperty = attributes.getProperty("Line Color");
			properties.setColor((Color)colorProperty.getValue());
		}
		
		if (property.getName() == "Line Style")
		{
			Property colorProperty = attributes.getProperty("Line Style");
			properties.setStyle(colorProperty.getValue().equals("Interrupted") ? 
								LineStyle.INTERRUPTED : LineStyle.CONTINUOUS);
		}
		
		if (property.getName() == "Line Width")
		{
			Property colorProperty = attributes.getProperty("Line Width");
			properties.setThickness((Integer)colorProperty.getValue());
		}
		
		updateStroke();
	}
	
	/**
	 * Paints the plot for mode "mode" in graphic
	 * container "g".
	 */
	public void draw(
		Graphics g,
		InteractionMode mode,
		GraphicsState state,
		PaintFlags flags)
	{
		Graphics2D g2		= (Graphics2D)g;
		Stroke savedStroke	= g2.getStroke();
		try
		{
			Rectangle bounds	= state.getBounds();
			final int sx		= state.getOffsetX();
			final int sw		= state.getOffsetY();
			final double mi		= state.getValueLow();
			final double ma		= state.getValueHigh();
			
			final int x1	= bounds.x;
			final int y1	= bounds.y;
			final int y2	= bounds.y + bounds.height;
			// This is pixels per value unit: a value v maps to y2 - (v - mi) * hm, which puts mi
			// on the bottom edge and ma on the top. With bounds.y 0, height 100, mi 10 and ma 20,
			// hm is 10 and the value 15 lands at y 50.
			final double hm = (y2 - y1) / (ma - mi);

			g2.setStroke(stroke);
			path.reset();

			Color color = null;
			DataSetProvider data = dataSource;
			if( data == null )
				return;
			
			SeriesAccessor sa = data.getSeries();
			if( sa == null )
				return;
			
			ObjectListView curve = sa.getPlotModel();
			// Holds the plot model's monitor for the whole read, so the reads below see one
			// consistent list.
			synchronized (curve)
			{
				if( curve.size() > 0 )
				{
					// Raw value one bar before the first visible one; it is used for the segment
					// that enters from the left edge.
					Object firstValue = sa.getRawValue(curve.first(), -1);
					double initialValue = Double.NaN;
					
					if (firstValue != null)
						initialValue = data.getPointValue(firstValue);

					// index and value of the first defined point
					int first = 0;
					double startValue = Double.NaN;
					// Scans forward for the first defined value. If there is none, first ends at
					// curve.size() and startValue stays NaN.
					for (; first < curve.size(); first++)
						if (!Double.isNaN(startValue = data.getPointValue(curve.get(first))))
						{
							color = lineColorAt(firstValue);
							break;
						} 

					double endValue = Double.NaN;
					// Scans backward for the last defined value; it is the start height of the
					// right-edge extension.
					for (int i = curve.size() - 1; i >= 0; i--)
						if (!Double.isNaN(endValue = data.getPointValue(curve.get(i))))
							break;

					Object currValue = null;
					Color lastColor = null;
					
					if( curve.size() > 0 )
						currValue = sa.getRawValue(curve.last(), +1);
						
					double lastValue = Double.NaN;
					if (currValue != null)
					{
						lastValue = data.getPointValue(currValue);
						lastColor = lineColorAt(currValue);
					}

					if (Double.isNaN(startValue) && Double.isNaN(endValue))
					{
						// no defined point in view: join the values just outside of it
						if (!Double.isNaN(initialValue) && !Double.isNaN(lastValue))
						{
							// Each bar slot is sx + sw pixels wide, and its point sits sx >> 1
							// into the slot. x and dx are the centers of the slots just before and
							// just after the view, and py and pdy interpolate linearly between
							// them at x1 and x1 + width - 1. For x1 0, sx 10, sw 2 and 4 bars, x
							// is -7 and dx is 53.
							int x		= x1 - (sx >> 1) - sw;
							int y		= y2 - (int)((initialValue - mi) * hm);
							int dx		= x1 + (sx + sw) * curve.size() + (sx >> 1);
							int dy		= y2 - (int)((lastValue - mi) * hm);
							int px		= x1;
							int py		= (y * (dx - px) + dy * (px - x)) / (dx - x);
							int pdx		= x1 + bounds.width - 1;
							int pdy		= (y * (dx - pdx) + dy * (pdx - x)) / (dx - x);
							color	= lastColor;
							PathUtils.moveToSafe(path, px, py);
							PathUtils.lineToSafe(path, pdx, pdy);
						}
					} 
					else
					{
						// product type 1 ignores the value following the visible range
						if (ProductConfig.getProductType() == 1)
							lastValue = Double.NaN;

						// px stays -1 until a vertex is placed, so the first defined point starts
						// the path with moveTo instead of lineTo.
						int px = -1;

						if (!Double.isNaN(initialValue))
						{
							int x	= x1 - (sx >> 1) - sw;
							int y	= y2 - (int)((initialValue - mi) * hm);
							int dx	= x1 + (sx + sw) * first + (sx >> 1);
							int dy	= y2 - (int)((startValue - mi) * hm);
	
							// Skips the left extension when both ends share an x, since the
							// interpolation divides by dx - x.
							if (dx != x)
							{
								px	= x1;
								int py	= (y * (dx - px) + dy * (px - x)) / (dx - x);
								PathUtils.moveToSafe(path, px, py);
								PathUtils.lineToSafe(path, dx, dy);
	
								if (mode == InteractionMode.SELECTION)
									g2.setPaint(ChartColors.FOREGROUND);
								else
									g2.setPaint(color);
	
								g2.draw(path);
							}
						}
	
						int fx = x1;
						int lastX = x1 + (sx + sw) * first + (sx >> 1);
						int lastY = y2 - (int)((startValue - mi) * hm);
	
						// fx advances one slot per bar even where the value is undefined, so gaps
						// keep their spacing while the line joins straight across them.
						for (int i = 0; i < curve.size(); i++)
						{
							Object val = curve.get(i);
							Color valColor = lineColorAt(val);
	
							// When a point's color differs from the current one, the path so far
							// is stroked in the old color and a new path starts at the last placed
							// vertex, so runs of different colors still meet. A null color never
							// causes a split.
							if (i > 0 && valColor != null && !sameColor(color, valColor))
							{
								if (mode == InteractionMode.SELECTION)
									g2.setPaint(ChartColors.FOREGROUND);
								else
									g2.setPaint(color);
	
								g2.draw(path);
								path.reset();
								PathUtils.moveToSafe(path, lastX, lastY);
								color = valColor;
							}
	
							double val2 = data.getPointValue(val);
	
							if (!Double.isNaN(val2))
							{
								int x	= fx + (sx >> 1);
								int y	= y2 - (int)((val2 - mi) * hm);
		
								if (px != -1)
									PathUtils.lineToSafe(path, x, y);
								else
									PathUtils.moveToSafe(path, x, y);
		
								px		= x;
								lastX	= x;
								lastY	= y;
							}
	
							fx += sx + sw;
						}
	
						// Extends the line from the last placed vertex toward the value after the
						// view, cut off at the right edge x1 + width - 1 by linear interpolation.
						if (!Double.isNaN(lastValue) && px != -1)
						{
							int dx	= px;
							int dy	= y2 - (int)((endValue - mi) * hm);
							int x	= x1 + (sx + sw) * curve.size() + (sx >> 1);
							int y	= y2 - (int)((lastValue - mi) * hm);
	
							if (x != dx)
							{
								int pdx = x1 + bounds.width - 1;
								int pdy = (dy * (x - pdx) + y * (pdx - dx)) / (x - dx);
	
								// If the value after the view has a different color, the pending
								// path is flushed first so only the extension takes that color.
								if (lastColor != null && !sameColor(lastColor, color))
								{
									if (mode == InteractionMode.SELECTION)
										g2.setPaint(ChartColors.FOREGROUND);
									else
										g2.setPaint(color);
	
									g2.draw(path);
									path.reset();
									PathUtils.moveToSafe(path, dx, dy);
									color = lastColor;
								}
								PathUtils.lineToSafe(path, pdx, pdy);
							}
						}
					} 

					// Strokes what remains of the path. In selection mode every run is painted in
					// the foreground color instead of its condition color.
					if (mode == InteractionMode.SELECTION)
						g2.setPaint(ChartColors.FOREGROUND);
					else
						g2.setPaint(color);

					g2.draw(path);
				} 
			} 

		} 
		catch (ArrayIndexOutOfBoundsException _ex) {
		} 
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "paint");
		} 
		finally
		{
			g2.setStroke(savedStroke);
		}
	}

	/**
	 * Starts from the single color. With conditions on, the first condition whose function gives a
	 * positive value for this point wins; otherwise the result is the last condition marked
	 * default, or the single color if none is marked. A null value or null colorRules skips the
	 * function tests, leaving only the default.
	 */
	private Color lineColorAt(Object value)
	{
		Color color = properties.getColor();
		if(properties.isUseColorConditions())
		{
			ObjectListView list = properties.getColors();
			for (int i = 0; i < list.size(); i++)
			{
				ColorCondition condition = (ColorCondition)list.get(i);
				if (condition.isDefault())
					color = condition.getColor();

				if (value != null && colorRules != null)
				{
					ValueProvider function = colorRules.getFunctionUsage(condition.getName());
					if (function != null && function.valueOf(value) > 0)
						return condition.getColor();
				}
			}
			return color;
		}
		return color;
	}

	/**
	 * Two nulls count as equal, and one null does not. Otherwise colors are compared by packed RGB
	 * including alpha, so distinct Color objects with equal components count as the same.
	 */
	private boolean sameColor(Color color1, Color color2)
	{
		if(color1 == null && color2 == null)
			return true;
			
		if(color1 == null || color2 == null)
			return false;
			
		return (color1.getRGB() == color2.getRGB());
	}

	protected void updateStroke()
	{ 
        final int thickness = properties.getThickness();
        
		// The dash pattern is the same one the legend icon uses: three thicknesses on, one off.
		if(properties.getStyle() == LineStyle.INTERRUPTED)
		{
			final float dashes[] = {thickness * 3, thickness};
			stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
									 thickness, dashes, 0.0f);
		} else
		{
			stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
		}
	}
	
	public int getLayer()
	{
		return properties.getThickness();
	}

	/**
	 * Returns the series value at x only when the point also lies on the path built by the last
	 * draw.
	 */
	public Object getValueAt(int x, int y)
	{
		if (!hitsPath(x, y, path))
			return null;

        return findValueAt(x);
	}
	
	public Color getColor(Object value)
	{
		return lineColorAt(value);
	}
	
	public boolean isAntialiased()
	{
		return true;
	}
}
