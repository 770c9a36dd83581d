package CVS.chart.candle;

import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.PaintFlags;
import CVS.chart.ValueProvider;
import CVS.indicator.formula.FunctionContext;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

//=================================
/**
 * ColorChartDataview
 */
//=================================
class ColorChartDataview extends PlotItem
{
	/**
	 * A private copy made in the constructor. Color edits from the property set change only this
	 * copy's conditions.
	 */
	private ColorChartSettings settings;
	private FunctionContext dataProvider;
	private ChartScale scale;
	
	//----------------------------------------------------------
	//Constructor.
	//----------------------------------------------------------	
	public ColorChartDataview(ColorChartSettings settings, DataSetProvider dataSource, FunctionContext dataProvider)
	{
		super("ColorChart", dataSource);
		
		// Copied so that property-driven color changes never reach the caller's settings object,
		// and so that clone() gets its own conditions too.
		this.settings = new ColorChartSettings(settings);
		this.dataProvider = dataProvider;
		this.scale = new ChartScale(this);
		
		//Create the color properties
		PropertyFactory factory = PropertyFactory.getInstance();
		
		PropertyVisitor v = this.attributes.getChangeListener();
		
		ObjectListView conditions = this.settings.getConditions();
		
		for(int i=0;i<conditions.size();i++)
		{
			ColorCondition condition = (ColorCondition)conditions.get(i);
			// One color property per condition, named by the condition id. attach maps
			// a property back to its condition by that name.
			Property p = factory.colorProperty(condition.getId(),condition.getColor());
			p.addChangeListener(getDataAccess());
			v.visit(p);
		}
	}
	
	//------------------------------------------------------------
	//Remove all the listeners and resets the necessary resources.
	//------------------------------------------------------------
	@Override
	public void release() 
	{
		// A second release does nothing.
		if(isReleased2())return;
		// With no provider, findColor always returns null, so a released dataview colors nothing.
		this.dataProvider = null;
		super.release();
	}
	
	//------------------------------------------------------------
	//Makes a copy of this dataview.
	//------------------------------------------------------------
	@Override
	public Object clone()
	{
		// The constructor copies the settings, so the clone starts with the current colors but
		// later edits stay separate. The data source and provider are shared.
		return new ColorChartDataview(this.settings, super.dataSource, this.dataProvider);
	}	
	
	//--------------------------------------------
	//Applies the color properties
	//--------------------------------------------
	@Override
	protected void applyAttributes(PropertyVisitor properties)
	{
		//This dataview does not use a plot but instead use a anchor renderer. 
		return;
	}
	
	//--------------------------------------------------------------------------
	//Handle color change
	//--------------------------------------------------------------------------
	@Override
	protected void attach(Property p)
	{
		// The new color is read from the attribute container by id, not taken from p.
		PropertyContainer ps = getAttributes();
		ObjectListView conditions = this.settings.getConditions();
		
		for(int i=0;i<conditions.size();i++)
		{
			ColorCondition condition = (ColorCondition)conditions.get(i);
			String id = condition.getId();
			//The property name identifyes the condition
			if(p.getName()==id)
			{
				Property updated = ps.getProperty(id);
				condition.setColor((Color)updated.getValue());
			}
		}
	}
	
	//----------------------------------------------
	//Override - Draws nothing
	//----------------------------------------------
	@Override
	public void draw(Graphics g, 
					 InteractionMode interactionMode, 
					 GraphicsState pv,
					 PaintFlags logger)
	{
		//This dataview does not use a plot but instead use an anchor renderer. 
		return;
	}
	
	//----------------------------------------------------------
	//We use the anchor method to perform the barcolor rendering
	//instead of the plot method.
	//----------------------------------------------------------
	@Override
	public Object getValueAt(int x, int y)
	{
		Object index = null;
		try
		{
			// The bar nearest x counts only when a condition colors it.
			Object bar = getNearestValue(x);
			index = findColor(bar)!=null ? bar : null;
			if(index!=null)
			{
				GraphicsState state = getGraphicsState();
				Rectangle r = state.getBounds();
				
				double oo = this.dataSource.getOpenValue(index);
				double hh = this.dataSource.getHighValue(index);
				double ll = this.dataSource.getLowValue(index);
				double cc = this.dataSource.getCloseValue(index);
				double max = MathUtil.maxIgnoringNaN(oo, cc, ll, hh);
				double min = MathUtil.minIgnoringNaN(hh, cc, ll, oo);
				
				double vl = state.getValueLow(); //Value range at current zoom level
				double vh = state.getValueHigh(); 
				int t = r.y; //min/max pixels of the chart
				int b = r.y + r.height;
				// Pixels per value unit. For example, a 200 px tall area showing 10..20 gives 20
				// px per unit, so a high of 15 lands at yMax = b - 100.
				double vscale = (b-t)/(vh-vl);
				int yMax = b - (int)((max-vl)*vscale);
				int yMin = b - (int)((min-vl)*vscale);
				
				int tolerance = 5;
				
				// Screen y grows downward, so yMax is the upper edge. A hit must fall between 5 px
				// above the bar's top and 5 px below its bottom.
				if((yMax - tolerance)>y || y > (yMin + tolerance))
				{
					index = null;
				}
			}
		}
		catch(Throwable t)
		{
			// Failures are reported, not thrown. The caller gets null, since the hit could not be
			// checked.
			ErrorReporter.report(t, getClass(), "Charts - Color Chart Dataview - anchor at mouse position [X="+x+"][Y="+y+"]");
			index = null;
		}
		return index;
	}
	
	//----------------------------------------
	//Returns the current color for the index
	//----------------------------------------
	private Color findColor(Object index)
	{
		Color result = null;
		ObjectListView conditions = this.settings.getConditions();
		for(int i=0;i<conditions.size();i++)
		{
			ColorCondition condition = (ColorCondition)conditions.get(i);
			if(index!=null && this.dataProvider !=null)
			{
				ValueProvider calc = this.dataProvider.getFunctionUsage(condition.getName());
				if(calc!=null)
				{
					// Conditions are tried in list order and the first whose function is positive
					// wins. Zero, negative and NaN do not match. Null comes back for a null index,
					// no provider, no function under the condition's name, or no match.
					double v = calc.valueOf(index);
					if(v>0)
					{
						return condition.getColor();
					}
				}
			}
		}
		return result;
	}
	
	//------------------------------------------------------------
	//Returns the plotter's graphics state management object.
	//------------------------------------------------------------
	@Override
	public GraphicsState getGraphicsState()
	{
		// The same ChartScale instance is returned for the life of the dataview.
		return this.scale;
	}
	
	//----------------------------------------
	//Associate the color to the data anchor
	//----------------------------------------
	@Override
	public Color getColor(Object index)
	{
		return findColor(index);
	}
}
