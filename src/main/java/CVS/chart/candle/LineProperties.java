/*
 * Holds the settings of a line indicator: stroke thickness, continuous or dashed style, a single
 * color, and an ordered list of color conditions that is used instead of the single color while
 * the flag is set. The copy constructor goes through loadFrom, which puts a new ColorCondition for
 * each source condition into this instance's list. As a result, edits to one instance's conditions
 * do not reach the other.
 */
package CVS.chart.candle;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.util.Iterator;

class LineProperties
    extends IndicatorStyle
{
    // settings
    private int thickness;
    private LineStyle style;
    private Color color;
    private boolean  useColorConditions;
    
	private ObjectList colorList;

	/**
	 * The defaults are thickness 1, continuous style and red, with color conditions off and an
	 * empty condition list.
	 */
	public LineProperties()
    {
	    super(IndicatorStyle2.LINE);
	    
	    thickness = 1;
		style = LineStyle.CONTINUOUS;
	    color = Color.RED;
	    
	    colorList = new ObjectList();
	}

	public LineProperties(LineProperties properties)
    {
		this();
	    loadFrom(properties);
    }	

	public int getThickness()
    {
	    return thickness;
    }

	public void setThickness(int thickness)
    {
	    this.thickness = thickness;
    }

	public LineStyle getStyle()
    {
	    return style;
    }

	public void setStyle(LineStyle style)
    {
	    this.style = style;
    }

	public Color getColor()
    {
	    return color;
    }

	public void setColor(Color color)
    {
	    this.color = color;
    }

	/**
	 * @return Returns the useColorConditions.
	 */
	public boolean isUseColorConditions()
	{
		return useColorConditions;
	}
	
	/**
	 * @param useColorConditions The useColorConditions to set.
	 */
	public void setUseColorConditions(boolean useColorConditions)
	{
		this.useColorConditions = useColorConditions;
	}

	public ObjectListView getColors()
    {
        return colorList.getView();
    }

	/**
	 * Clears the list, then appends the given entries in order. Unlike loadFrom, this stores the
	 * condition objects as given rather than copies of them.
	 */
	public void setColors(ObjectListView orderedColors)
    {
		this.colorList.clear();
        this.colorList.addAll(orderedColors);
    }

	public String getTypeName()
    {
	    return null;
    }

	/**
	 * Throws ClassCastException if source is not a LineProperties. Every setting is overwritten,
	 * and the condition list is cleared before the copies are added, so no conditions from before
	 * remain.
	 */
	public void loadFrom(IndicatorStyle source)
    {
        LineProperties o = (LineProperties)source;
		
		this.thickness = o.thickness;
		this.style = o.style;
		this.color = o.color;
		this.useColorConditions = o.useColorConditions;
		
		colorList.clear();
		Iterator j = o.colorList.iterator();
		while(j.hasNext())
		    colorList.add(new ColorCondition((ColorCondition)j.next()));
    }
}
