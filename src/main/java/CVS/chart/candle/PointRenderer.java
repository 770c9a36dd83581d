/*
 * Plots an indicator series as a small 3 by 3 pixel mark at the center of each bar slot that has a
 * defined value, coloring each mark through the color conditions. The renderer works on a copy of
 * its settings and registers one color property per condition, or a single Point Color; attach
 * writes an edited color back into that copy. getValueAt finds the series value at x and accepts
 * the hit only if y is within 5 pixels of that point's plotted height.
 */
package CVS.chart.candle;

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

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class PointRenderer
	extends PlotItem
{
	// settings
	private PointProperties	properties; 
	private FunctionContext	colorRules;

	public PointRenderer(PointProperties properties, DataSetProvider data, FunctionContext colorRules)
	{
	    super("Point", data);
	    
		this.properties = new PointProperties(properties);
		this.colorRules = colorRules;

		PropertyFactory factory = PropertyFactory.getInstance();
		PropertyVisitor visitor = attributes.getChangeListener();
		// Only color attributes are offered. Their names must match those tested in
		// attach.
		if( this.properties.isUseColorConditions() )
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
			Property property = factory.colorProperty("Point Color", this.properties.getColor());
			property.addChangeListener(getDataAccess());
			visitor.visit(property);
		}
	}
	
	public void release()
	{
		if (isReleased2())
			return;
			
		colorRules = null;
		
		super.release();
	}
	
	
	public Object clone()
	{
		return new PointRenderer(properties, dataSource, colorRules);
	}
	
	protected void applyAttributes(PropertyVisitor visitor)
	{
	}
	
	/**
	 * Updates only the color named by the changed property; with conditions on, the match is
	 * against each condition's id.
	 */
	protected void attach(Property property)
	{
		final PropertyContainer attributes = getAttributes();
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
		else if (property.getName() == "Point Color")
		{
			Property colorProperty = attributes.getProperty("Point Color");
			properties.setColor((Color)colorProperty.getValue());
		}
	}
	
	public void draw(
		Graphics g,
		InteractionMode mode,
		GraphicsState state, 
		PaintFlags flags)
	{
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
			// This is pixels per value unit: y = y2 - (v - mi) * hm. With bounds.y 0, height 200,
			// mi 0 and ma 50, hm is 4 and a value of 10 lands at y 160.
			final double hm = (y2 - y1) / (ma - mi);

			int x = x1;
			DataSetProvider data = dataSource;
			if (data == null)
				return;
				
			SeriesAccessor sa = data.getSeries();
			if( sa == null )
				return;
			
			synchronized (dataSource)
			{
				ObjectListView	curve = sa.getPlotModel();
				for (int i = 0; i < curve.size(); i++)
				{
					Object val		= curve.get(i);
					double val2	= data.getPointValue(val);
				
					// Undefined values still use up a full slot, so later points stay aligned with
					// their bars.
					if (Double.isNaN(val2))
					{
						x += sx + sw;
						continue;
					}

					// x moves to the slot center and, after drawing, on by the rest of the slot,
					// so each iteration advances exactly sx + sw. For sx 9 and sw 3, the steps are
					// +4 and then +8.
					x += sx >> 1;
					
					int y = y2 - (int)((val2 - mi) * hm);

					// In selection mode every mark is painted in the foreground color instead of
					// its condition color.
					if (mode == InteractionMode.SELECTION)
						g.setColor(ChartColors.FOREGROUND);
					else
						g.setColor(pointColorAt(val));

					drawPoint(g, x, y);
					x += (sx + sw) - (sx >> 1);
				}
			} 
		} 
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "paint");
		} 
	}
	
	/**
	 * Three vertical 3-pixel lines at x - 1, x and x + 1 form a 3 by 3 square centered on the
	 * point.
	 */
	protected void drawPoint(Graphics g, int x, int y)
	{
		g.drawLine(x - 1, y - 1, x - 1, y + 1);
		g.drawLine(x, y - 1, x, y + 1);
		g.drawLine(x + 1, y - 1, x + 1, y + 1);
	}

	
	/**
	 * Uses the same rule as the line renderer's color lookup: the first condition whose function
	 * is positive for the value, else the last condition marked default, else the single color.
	 */
	private Color pointColorAt(Object value)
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
	 * Recomputes the point's height from the current graphics state rather than from a stored
	 * shape.
	 */
	public Object getValueAt(int x, int y)
	{
		Object value = findValueAt(x);
		if (value == null)
		    return value;

		GraphicsState state = getGraphicsState();
		Rectangle bounds	= state.getBounds();
		double val = dataSource.getPointValue(value);
		// A slot without a defined value has no mark to hit.
		if( Double.isNaN(val) )
			return null;
			
		double mi = state.getValueLow();
		double ma = state.getValueHigh();

		int y1	= bounds.y;
		int y2	= bounds.y + bounds.height;
		int v1 = y2 - (int)((val - mi) * ((y2 - y1) / (ma - mi)));

		final int RADIUS = 5;
		// The hit band is 11 pixels tall: a point plotted at v1 = 100 accepts y from 95 to 105.
		if( v1 - RADIUS <= y && y <= v1 + RADIUS )
			return value;
			
		return null;
	}

	public Color getColor(Object value)
	{
		return pointColorAt(value);
	}

}
