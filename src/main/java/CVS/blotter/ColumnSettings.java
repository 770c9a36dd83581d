package CVS.blotter;

import CVS.LifecycleObject;
import CVS.ComponentsV2.model.TableSettings;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

/**
 * ColumnSettings.java
 * 
 * Purpose: Stores the blotter column widths and visibilities
 */
class ColumnSettings extends LifecycleObject
{
	private TableSettings columns;
	/**
	 * Default constructor. 
	 */
	public ColumnSettings()
	{
		// Default columns in display order with their initial widths; the same names are tested as
		// column identifiers when linked data is copied.
		columns = new TableSettings();
		columns.addColumnEntry("Symbol",50);
		columns.addColumnEntry("Last Trade",50);
		columns.addColumnEntry("Size",50);
		columns.addColumnEntry("Net Change",50); 
		columns.addColumnEntry("Net Change Perc",50);
		columns.addColumnEntry("Icon",10);
		columns.addColumnEntry("Timestamp",100);
		columns.addColumnEntry("Description",100);
		
	}
	
	/**
	 * Overrides LifecycleObject.release()
	 */
	@Override
	public void release()
	{
		// Release runs once; later calls return early.
		if(this.isReleased2())
			return;
		columns.release();
		super.release();
	}


	/**
	 * Overrides object clone
	 */
	@Override
	public Object clone()
	{
		ColumnSettings C;
		// Starts from the defaults, then overwrites them from this instance, so the clone holds
		// its own TableSettings.
		C = new ColumnSettings();
		C.copyFrom(this);
		return(C);
	}


	/**
	 * Loads a column order into the current settings
	 */
	public void load(ObjectListView columns)
	{
		this.columns.setColumnOrder(columns);
	}
	
	/**
	 * Gets a reference to the column settings
	 */
	public TableSettings getColumns()
	{
		return(columns);
	}
	
	/**
	 * Copies column settings from the source
	 * @param copyFrom the source column settings
	 */
	public void copyFrom(ColumnSettings copyFrom)
	{
		// Copying from itself or from null changes nothing.
		if(copyFrom == this || copyFrom == null)
			return;
		
		columns.copyFrom(copyFrom.columns);
	}
	
	/**
	 * Saves settings to XML
	 * @return root node
	 */
	public XmlNode saveSettings()
	{
		XmlNode settings;
		settings = new XmlNode("settings");
		// The column data sits as a single child under a "settings" root.
		settings.addChild(columns.toXml());
		return(settings);
	}
}
