/*
 * Holds the settings of a point indicator: one color and an ordered list of color conditions that
 * is used instead of it while the flag is set. The copy constructor goes through loadFrom, which
 * copies each condition into a new ColorCondition, so the two instances hold separate condition
 * objects.
 */
package CVS.chart.candle;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.util.Iterator;

class PointProperties
    extends IndicatorStyle
{
    // settings
    private Color color;
    private boolean  useColorConditions;
    
	private ObjectList colorList;

	/**
	 * The defaults are red, with conditions off and an empty condition list.
	 */
	public PointProperties()
    {
	    super(IndicatorStyle2.POINT);
	    
	    color = Color.RED;
	    
	    colorList = new ObjectList();
	}

	public PointProperties(PointProperties properties)
    {
		this();
	    loadFrom(properties);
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
	 * Clears the list, then appends the given entries in order, keeping the condition objects as
	 * given.
	 */
	public void setColors(ObjectListView orderedColors)
    {
		this.colorList.clear();
        this.colorList.addAll(orderedColors);
    }

	/**
	 * Throws ClassCastException for any source other than a PointProperties. Both settings are
	 * overwritten, and the old conditions are dropped before the copies are added.
	 */
	public void loadFrom(IndicatorStyle source)
    {
        PointProperties o = (PointProperties)source;
		
		this.color = o.color;
		this.useColorConditions = o.useColorConditions;
		
		colorList.clear();
		Iterator j = o.colorList.iterator();
		while(j.hasNext())
		    colorList.add(new ColorCondition((ColorCondition)j.next()));
    }

	public String getTypeName()
    {
	    return null;
    }
}
