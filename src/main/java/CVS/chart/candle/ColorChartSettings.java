/*
 * Settings for a color chart style: an ordered list of color conditions, with the style type fixed
 * to COLOR_CHART. Copies go through loadFrom, which rebuilds the list from new ColorCondition
 * copies. A copied settings object therefore holds condition objects separate from those of its
 * source.
 */
package CVS.chart.candle;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

//=================================
/**
 * ColorChartSettings
 * 
 */
//=================================
class ColorChartSettings extends IndicatorStyle
{
	private ObjectList conditions = new ObjectList();
	//----------------------------------------------------------
	//Constructor.
	//----------------------------------------------------------
	public ColorChartSettings()
	{
		super(IndicatorStyle2.COLOR_CHART);
	}
	
	//---------------------------------------------------------
	//Copy constructor.
	//----------------------------------------------------------
	public ColorChartSettings(ColorChartSettings other)
	{
		// this() sets the style type before loadFrom fills in the conditions.
		this();
		loadFrom(other);
	}
	
	//--------------------------------------------------------
	//Returns the color adjustment conditions.
	//--------------------------------------------------------
	public ObjectListView getConditions()
	{
		return this.conditions.getView();
	}
	
	//--------------------------------------------------------
	//Sets the list of conditions.
	//--------------------------------------------------------
	public void setConditions(ObjectListView newConditions)
	{
		// Replaces the list instead of appending to it. The given entries are added in their
		// order.
		this.conditions.clear();
		this.conditions.addAll(newConditions);
	}
	
	//----------------------------------------------------------
	//Loads the configuration of another the style element.
	//----------------------------------------------------------
	@Override
	public void loadFrom(IndicatorStyle other)
	{
		// other must be a ColorChartSettings, or the cast throws ClassCastException.
		ColorChartSettings bcs = (ColorChartSettings)other;
		this.conditions.clear();
		for(ColorCondition cc : (Iterable<ColorCondition>)bcs.conditions)
		{
			// Copying each condition keeps a color change on one settings object from reaching the
			// other.
			this.conditions.add(new ColorCondition(cc));
		}
	}
	
	//----------------------------------------------------------
	//Returns an error message when no condition is defined,
	//null otherwise.
	//----------------------------------------------------------
	@Override
	public String getTypeName()
	{
		if(this.conditions.size()>0) return null;
		else return "No color condition defined!";
	}
}
