package CVS.whatif.plotter;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Model containing the display settings
 * of a plotter
 */
class PlotterSettings extends LifecycleObject implements Cloneable
{
	// === Data members
	/** Type of measure being put on the X axis. Defaults to underlying. */
	private InputVariable horizontalType = InputVariable.UNDERLYING_PRICE;

	/** Type of measure being put on the vertical axis. */
	private OutputMeasure verticalType = OutputMeasure.FAIR_VALUE;
	
	/** Color for each chart when displaying more than one. */
	private ObjectList chartColors;
	
	/** Colors to use in the current look */
	private Hashtable lookColors;
	
	/** Overall layout settings */
	private int[] sizes;
	
	// === Methods
	/**
	 * Creates default settings with a default set of sizes and colors
	 */
	public PlotterSettings()
	{
		// Default sizes
		this.sizes = new int[SettingKey.values().length];
		// Sizes are indexed by SettingKey ordinal, so reordering the enum changes which slot each
		// size uses.
		this.sizes[SettingKey.WIDTH.ordinal()] = 1060;
		this.sizes[SettingKey.HEIGHT.ordinal()] = 580;
		this.sizes[SettingKey.INFO_X.ordinal()] = 480;
		this.sizes[SettingKey.INFO_Y.ordinal()] = 0;
		this.sizes[SettingKey.DEVIATIONS.ordinal()] = 1;
		// Default colors
		this.lookColors = new Hashtable();
		this.lookColors.put(ColorKey.BACKGROUND, Color.WHITE);
		this.lookColors.put(ColorKey.FOREGROUND, Color.BLACK);
		this.lookColors.put(ColorKey.AXIS, new Color(38, 123,170));
		this.lookColors.put(ColorKey.CANVAS, new Color(244, 248, 250));
		this.lookColors.put(ColorKey.DEVIATIONS, Color.WHITE);
		this.lookColors.put(ColorKey.DTE_ZERO, new Color( 192,192,192 ));
		this.lookColors.put(ColorKey.GRID, new Color(164, 199, 219));
		this.lookColors.put(ColorKey.SEPARATOR, new Color( 163,163,163 ));
		this.lookColors.put(ColorKey.REFERENCE, Color.LIGHT_GRAY );
		this.lookColors.put(ColorKey.STRIKE, Color.DARK_GRAY );
		this.lookColors.put(ColorKey.INFO_TITLE_BACKGROUND, new Color(38,123,170));
		this.lookColors.put(ColorKey.INFO_TITLE_FOREGROUND, Color.WHITE);
		this.lookColors.put(ColorKey.INFO_AREA_BACKGROUND, Color.WHITE);
		this.lookColors.put(ColorKey.INFO_AREA_FOREGROUND, Color.BLACK);
		this.lookColors.put(ColorKey.CROSS_MARKER, new Color(244,131,35));
		this.lookColors.put(ColorKey.CROSS_BACKGROUND, new Color(244,131,35));
		this.lookColors.put(ColorKey.CROSS_FOREGROUND, Color.WHITE);
		this.lookColors.put(ColorKey.ITEM_WHILE_MOUSE_OVER, new Color(228, 241,253));
		this.lookColors.put(ColorKey.BORDER, Color.DARK_GRAY);
		this.lookColors.put(ColorKey.BORDER_WHILE_MOUSE_PRESSED, Color.GRAY);
				
		this.chartColors = new ObjectList();
		this.chartColors.add( new Color(248,113,133) );
		this.chartColors.add( new Color(76, 117,242) );
		this.chartColors.add( new Color(160,225, 58) );
		this.chartColors.add( new Color(181, 96,251) );
		// The last entry is black.
		this.chartColors.add( Color.BLACK ); // Default fall back color
	}
	
	/** 
	 * release all attachements to enable GC 
	 */
	@Override
	public void release()
	{
		if (this.isReleased2())
			return;
		
		// The map is emptied, so getColor returns null for every key afterwards.
		this.lookColors.clear();
		this.chartColors.release();
		super.release();
	}

	/**
	 * Returns an identical set of settings.
	 */
	public PlotterSettings copy()
	{
		// Starts from defaults and then overwrites them. A color that is null in the other
		// settings keeps its default, because setColor ignores null.
		PlotterSettings out = new PlotterSettings();
		out.copyFrom(this);
		return out;
	}
	
	/**
	 * Overwrites our settings with that of other, simply over-writing everything
	 * @param other another set of settings
	 */
	public void copyFrom(PlotterSettings other)
	{
		if (other == null)
			return;
		
		for(ColorKey ntm :ColorKey.values())
			this.setColor(ntm, other.getColor(ntm));
		
		this.setChartData(other.getChartData());
		this.setHorizontalType(other.getHorizontalType());
		this.setVerticalType(other.getVerticalType());
		
		for(SettingKey ntm :SettingKey.values())
			this.setSize(ntm, other.getSize(ntm));
	}
	
	/**
	 * returns the size value for the key
	 * @param key which size to return
	 * @return value of that size property in pixels
	 */
	public int getSize(SettingKey key)
	{
		// A null key reads as 0.
		if (key == null)
			return 0;
		
		return this.sizes[key.ordinal()];
	}
	
	/**
	 * Adds a size property to our settings
	 * @param key size key to update
	 * @param newPixelSize new size value in pixels
	 */
	public void setSize(SettingKey key, int newPixelSize)
	{
		if (key == null)
			return;
		
		this.sizes[key.ordinal()] = newPixelSize; 
	}
	
	/**
	 * Returns the color value for the key
	 * @param key which color
	 * @return color
	 */
	public Color getColor(ColorKey key)					{return (Color)this.lookColors.get(key);}
	
	/**
	 * Adds a color to our settings
	 * @param key color key
	 * @param color new color
	 */
	public void setColor(ColorKey key, Color color)
	{
		// A null color is ignored, so a slot cannot be cleared through this method.
		if (color == null)
			return;
		
		this.lookColors.put(key,  color);
	}
	
	/** Returns a view on the chart data*/
	public ObjectListView getChartData()   				{return this.chartColors.getView();}
	
	/**
	 * Re-assigns the colors for all charts
	 * @param view the source to use
	 */
	public void setChartData(ObjectListView view)
	{
		// Locks the same monitor as load and save, so the list is never seen half-replaced.
		synchronized (this.chartColors)
		{
			this.chartColors.clear();
			this.chartColors.addAll(view);
		}
	}
	
	/**
	 * Sets a color to a certain chart ID. It will be added to the list when no ID 
	 * is passed.
	 * @param color New color to use
	 * @param chartID (optional) id of a chart
	 */
	public void setChartColor( Color color, int chartID )
	{
		// Normal assignment
		if ( ( chartID >= 0 ) && (chartID < this.chartColors.size() ) )
			this.chartColors.set( color, chartID );
		else
			this.chartColors.add(color);		
	}
	    
	/** 
	 * Returns on which measure is put on the X axis.
	 * @return The measure
	 */
	public InputVariable getHorizontalType()                                     {return horizontalType;}
	
	/**
	 * @param horizontalType
	 */
	public void setHorizontalType(InputVariable horizontalType)                  {this.horizontalType = horizontalType;}
	
	/** 
	 * Returns on which measure is put on the vertical axis.
	 * @return The measure
	 */
	public OutputMeasure getVerticalType()                                       {return verticalType;}
	
	/**
	 * @param verticalType
	 */
	public void setVerticalType(OutputMeasure verticalType)                      {this.verticalType = verticalType;}

	// === Methods
	/**
	 * Loads the settings from "config_whatif_plotter.xml" in the settings folder.
	 */
public void load()
{
	// The folder string must already end with a separator, since the file name is appended
	// directly.
	XmlFile ccf = new XmlFile(CVSApplication.getSettingsFolder() + "config_whatif_plotter.xml");
	XmlNode info = ccf.load();
	if (info != null)
	{
		// Any exception, such as a non-numeric attribute, stops reading the remaining attributes.
		// Values applied before it stay in effect.
		try
		{
		    // Height and width
		    String attribute = info.getAttribute("width");
		    if (attribute != null)
		    {
		    	int value = Integer.parseInt(attribute);
		    	// Only positive sizes are taken. Zero or negative values leave the current size,
		    	// so a saved infoy of 0 is never read back.
		    	if (value > 0)
		    		this.setSize(SettingKey.WIDTH, value);
		    }
		    
		    attribute = info.getAttribute("height");
		    if (attribute != null)
		    {
		    	int value = Integer.parseInt(attribute);
		    	if (value > 0)
		    		this.setSize(SettingKey.HEIGHT, value);
		    }
		    
		    attribute = info.getAttribute("infox");
		    if (attribute != null)
		    {
		    	int value = Integer.parseInt(attribute);
		    	if (value > 0)
		    		this.setSize(SettingKey.INFO_X, value);
		    }
		    
		    attribute = info.getAttribute("infoy");
		    if (attribute != null)
		    {
		    	int value = Integer.parseInt(attribute);
		    	if (value > 0)
		    		this.setSize(SettingKey.INFO_Y, value);
		    }
		    
		    attribute = info.getAttribute("deviations");
		    if (attribute != null)
		    {
		    	int value = Integer.parseInt(attribute);
		    	// Unlike the sizes, a deviations value of 0 is accepted.
		    	if (value >= 0)
		    		this.setSize(SettingKey.DEVIATIONS, value);
		    }
		    
		    // Data
			attribute = info.getAttribute("hz");
			if (attribute != null)
			{
				InputVariable temp = StyleCodes.parseSeriesType(attribute); 
				if (temp != null)
					this.horizontalType = temp; 
			}
			
			attribute = info.getAttribute("vt");
			if (attribute != null)
			{
				OutputMeasure temp = StyleCodes.parseOptionMetric(attribute); 
				if (temp != null)
					this.verticalType = temp; 
			}

			// Charts so far
			XmlNode dataNode = info.getChild("chart");
			if ( dataNode != null)
			{
            	// The array is sized by child count, and each child's id selects its index. Ids
            	// outside [0, count) are dropped, and indexes no valid child fills stay null in
            	// the list.
            	Color[] temp = new Color[dataNode.getChildCount()];
                for (Enumeration children = dataNode.getChildren().elements();children.hasMoreElements();)
                {
                    XmlNode kid = (XmlNode)children.nextElement();
                    String id = kid.getAttribute("id");
                    if ( id == null )
                        continue;
                    String color = kid.getAttribute("rgb");
                    if ( color == null )
                        continue;
                    
                    // A non-numeric id throws, which skips the look section too.
                    int idint = Integer.parseInt(id);
                    Color c = StyleCodes.parseColor(color);
                    if (( idint >= 0 ) && (idint < temp.length))
                    	temp[idint] = c;
                }
            	
            	synchronized (this.chartColors)
            	{
	            	this.chartColors.clear();
	            	this.chartColors.addAll(temp);
            	}
			}
			
			// Look
			XmlNode lookNode = info.getChild("look");
			if (lookNode != null)
			{
                for (Enumeration children = lookNode.getChildren().elements();children.hasMoreElements();)
                {
                    XmlNode kid = (XmlNode)children.nextElement();
                    String key = kid.getAttribute("id");
                    if ( key == null )
                        continue;
                    String color = kid.getAttribute("rgb");
                    if ( color == null )
                        continue;
                    
                    ColorKey id = StyleCodes.parseColorSlot(key);
                    Color c = StyleCodes.parseColor(color);
                    // Unknown slot names or colors that do not parse are skipped, and that slot
                    // keeps its current color.
                    if ( (id != null) && (c!=null))
                    	this.lookColors.put(id, c);
                }
            }			
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "WI - load settings");
		}
	}
}

	/**
	 * Saves the settings to "config_whatif_plotter.xml" in the settings folder.
	 */
	public void save()
	{
		// The file is written after the catch, so a failure while building still saves the
		// attributes added so far.
		XmlNode info = new XmlNode("settings");
		
		try
		{
		    // Height and width
	    	info.setAttribute("width", String.valueOf(this.getSize(SettingKey.WIDTH)));
	    	info.setAttribute("height", String.valueOf(this.getSize(SettingKey.HEIGHT)));
	    	info.setAttribute("infox", String.valueOf(this.getSize(SettingKey.INFO_X)));
	    	info.setAttribute("infoy", String.valueOf(this.getSize(SettingKey.INFO_Y)));
	    	info.setAttribute("deviations", String.valueOf(this.getSize(SettingKey.DEVIATIONS)));
	    	
			// Data
			info.setAttribute("hz", StyleCodes.toCode(this.horizontalType));
			info.setAttribute("vt", StyleCodes.toCode(this.verticalType));
			
    		synchronized (this.chartColors)
    		{
                XmlNode dataNode = new XmlNode("chart");
                for (int i=0;i < this.chartColors.size();i++)
                {
                	Color c = (Color)this.chartColors.get(i);
                	
                	XmlNode chart = new XmlNode("color");
                	// The list index becomes the id that load uses as the array index.
                	chart.setAttribute("id", String.valueOf(i));
                	chart.setAttribute("rgb", StyleCodes.toCode(c));
                	dataNode.addChild(chart);
                }
                info.addChild(dataNode);
    		}
			
    		// Holds the table's monitor while enumerating its keys, so the look section is built
    		// from one consistent set of entries.
    		synchronized (this.lookColors)
    		{
    			XmlNode lookNode = new XmlNode("look");
    			for (Enumeration keys = this.lookColors.keys(); keys.hasMoreElements(); )
    			{
    				ColorKey ckey = (ColorKey)keys.nextElement();
    				Color c = (Color)this.lookColors.get(ckey);
                	XmlNode dataNode = new XmlNode("color");
                	dataNode.setAttribute("id", StyleCodes.toCode(ckey));
                	dataNode.setAttribute("rgb", StyleCodes.toCode(c));
                	lookNode.addChild(dataNode);
    			}
    			info.addChild(lookNode);
    		}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(),"WI - save settings");
		}
		XmlFile ccf = new XmlFile(CVSApplication.getSettingsFolder() + "config_whatif_plotter.xml");
		ccf.saveWithRetry(info,true);
	}

    /** 
     * Creates a clone
     */
    @Override
    public Object clone()                    {return this.copy();}
}
