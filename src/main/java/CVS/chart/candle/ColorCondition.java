/*
 * Holds one coloring rule: a name, an id, a color and a default flag. In ColorChartDataview, the
 * id names the condition's color property, and the name picks the formula whose positive value
 * applies the color. The copy constructor duplicates all four fields.
 */
package CVS.chart.candle;

import java.awt.Color;

//===============================================================
/**
 * ColorCondition
 */
//===============================================================
public class ColorCondition
{
	private String name;
	private String id;
	private Color color;
	private boolean isDefault;
	
	public ColorCondition(String name, String id, Color color, boolean isDefault)
	{
		this.name=name;
		this.id=id;
		this.color=color;
		this.isDefault = isDefault;
	}
	
	public ColorCondition(ColorCondition other)
	{
		this(other.name, other.id, other.color, other.isDefault);
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getId()
	{
		return this.id;
	}
	
	public Color getColor()
	{
		return this.color;
	}
	
	public void setColor(Color c)
	{
		this.color = c;
	}
	
	public boolean isDefault()
	{
		return isDefault;
	}
	
	public void setDefault(boolean b)
	{
		this.isDefault = b;
	}
}
