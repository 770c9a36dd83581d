package CVS.marketmaking;

import CVS.ComponentsV2.ColorUtils;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

/**
 * Encapsulates the look properties of the market making module.
 */
public class LookSettings
	extends LifecycleObject
{
	//property group
	private PropertyGroup lookStore;

	/**
	 * Constructor.
	 */
	public LookSettings()
	{
		super();

		//create the property store
		lookStore = new PropertyGroup();

		// All properties are registered through the store's change listener. If building fails
		// part way, the error is reported and the later properties stay missing, so their getters
		// fall back to defaults.
		buildProperties(lookStore.getChangeListener());
	}

	/**
	 * Releases the property store unless the object has already been released.
	 */
	@Override
	public void release()
	{
		if (isReleased2())
			return;

		lookStore.release();

		super.release();
	}

	/**
	 * Builds the properties for this object.
	 */
	private void buildProperties(PropertyVisitor visitor)
	{
		try
		{
			//get the property factory
			PropertyFactory factory = PropertyFactory.getInstance();

			//create the background colors
			Color ebg = Color.WHITE;
			// The odd background is derived from the even one, and the grid color from both. This
			// happens only here, when the defaults are built.
			Color obg = ColorUtils.adjustForContrast(ebg);

			//set the obg property
			visitor.visit(factory.colorProperty("obg", obg));

			//set the even background color
			visitor.visit(factory.colorProperty("ebg", ebg));

			//odd and even foreground colors
			visitor.visit(factory.colorProperty("ofg", Color.BLACK));
			visitor.visit(factory.colorProperty("efg", Color.BLACK));

			//create the highlight colors
			visitor.visit(factory.colorProperty("hbg",new Color(221, 221, 255)));
			visitor.visit(factory.colorProperty("hfg", Color.BLACK));

			//create the "compliant" colors
			visitor.visit(factory.colorProperty("cbg",new Color(221, 255, 221)));
			visitor.visit(factory.colorProperty("cfg", Color.BLACK));

			//create the "failed" colors
			visitor.visit(factory.colorProperty("fbg",new Color(255, 221, 221)));
			visitor.visit(factory.colorProperty("ffg", Color.BLACK));

			//create the "Second" colors
			visitor.visit(factory.colorProperty("sbg",new Color(221, 221, 255)));
			visitor.visit(factory.colorProperty("sfg", Color.BLACK));

			//create the "Passive" colors
			visitor.visit(factory.colorProperty("pbg",new Color(255, 221, 221)));
			visitor.visit(factory.colorProperty("pfg", Color.BLACK));

			//grid color
			visitor.visit(factory.colorProperty("grid", ThemeColors.computeGridColorAgainst(obg, ebg)));

			//font size
			visitor.visit(factory.intProperty("fontSize", FontFactory.getInstance().resolveDefaultSize(), 9, 36));

			//splitters percentage
			visitor.visit(factory.intProperty("splitter", 50, 0, 100));
			// Both splitter values are percentages from 0 to 100 with a default of 50.
			// MarketMakingPanel treats 50 as the position needing no rebuild.
			visitor.visit(factory.intProperty("southSplitter", 50, 0, 100));
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - build the properties set");
		}
	}

	/**
	 * Copies the settings from an instance of this class to another.
	 */
	public void copyFrom(LookSettings pSource)
	{
		try
		{
			//if the source is not null
			if ((pSource != null) && (pSource != this))
			{
				// A null or self source is ignored. Otherwise all property values are copied from
				// the source's model.
				lookStore.getModel().copyFrom(pSource.lookStore.getModel());
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - update the look settings");
		}
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone()
	{
		// The new instance starts from the built-in defaults and then takes this object's values.
		LookSettings settings = new LookSettings();
		settings.copyFrom(this);
		return settings;
	}

	/**
	 * Load the look settings from <i>xml</i>
	 * @param element xml node
	 */
	public void load(XmlNode element)
	{
		try
		{
			// get an instance of the look node
			XmlNode look = element.getChild("look");

			//don't load the configuration if the node is not there
			if (look == null)
				return;

			//check the version
			String version = look.getAttribute("version");

			//skip settings with another version
			if (version != null && !version.equals("1.0"))
				return;

			// A missing version loads like 1.0, and any other version is skipped. A look node with
			// a properties child is skipped as well. In every skipped case the current values
			// stay.
			if (look.getChild("properties") != null)
				return;

			// get the container node
			XmlNode container = look.getChild("container");

			//load the settings
			if (container != null)
			{
				PropertyContainer lookContainer;
				lookContainer = lookStore.getModel();

				// A missing container node also leaves the current values.
				if (lookContainer != null)
					lookContainer.setPropertyKind(container);
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - load the look settings from XML");
		}
	}

	/**
	 * Saves the visual settings to <i>xml</i>
	 * @param element xml node
	 */
	public void save(XmlNode element)
	{
		try
		{
			//get the property kind
			XmlNode container = lookStore.getModel().getPropertyKind();

			//write the version 1.0
			XmlNode look = new XmlNode("look");
			// This must match the version check in load, or saved settings are skipped on the next
			// load.
			look.setAttribute("version","1.0");
			look.addChild(container);
			element.addChild(look);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - save the look settings to XML");
		}
	}

	/**
	* Returns the color.
	*/
	public Color getColor(String pColorName)
	{
		// Returns null when the name is unknown or the value is not a Color. The cast failure is
		// only reported.
		Color color = null;

		try
		{
			//get the color
			Property property = lookStore.getModel().getProperty(pColorName);
			if (property != null)
				color = (Color)property.getValue();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - get color for: "+ pColorName);
		}

		return color;
	}

	/**
	* Sets the color.
	*/
	public void setColor(String pColorName, Color pColor)
	{
		try
		{
			//get the color
			Property property = lookStore.getModel().getProperty(pColorName);
			// Unknown names are ignored.
			if (property != null)
				property.setValue(pColor);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - set color for: " + pColorName);
		}
	}

	public int getFontSize()
	{
		// Returns 0 when the property is missing or unreadable, which lies outside the 9 to 36
		// range used when building it.
		int fontSize = 0;

		try {
			Property property = lookStore.getModel().getProperty("fontSize");
			if (property != null)
				fontSize = (Integer) property.getValue();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - get font size for: fontSize");
		}

		return fontSize;
	}

	public int getSplitterPosition()
	{
		// Returns 50 when the property is missing or unreadable, the same as the built-in default.
		int percentage = 50;

		try
		{
			Property property = lookStore.getModel().getProperty("splitter");
			if (property != null)
				percentage = (Integer)property.getValue();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - get percentage for: splitter");
		}

		return percentage;
	}

	public int getSouthSplitterPosition() {
		int percentage = 50;

		try
		{
			Property property = lookStore.getModel().getProperty("southSplitter");
			if (property != null)
				percentage = (Integer)property.getValue();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - get percentage for: southSplitter");
		}

		return percentage;
	}

	public void setFontSize(int pFontSize)		{
		try
		{
			// Replaces the property with a new one that uses the same 9 to 36 range as
			// buildProperties.
			Property property = PropertyFactory.getInstance().intProperty("fontSize",pFontSize, 9, 36);
			if (property != null)
				lookStore.getModel().setProperty("fontSize",property);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - set font property");
		}
	}

	public void setSplitterPosition(int percentage)
	{
		try
		{
			// Replaces the property with a new one that uses the same 0 to 100 percentage range as
			// buildProperties.
			Property property = PropertyFactory.getInstance().intProperty("splitter", percentage, 0, 100);
			if (property != null)
				lookStore.getModel().setProperty("splitter", property);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - set splitter position property");
		}
	}

	public void setSouthSplitterPosition(int percentage)
	{
		try
		{
			Property property = PropertyFactory.getInstance().intProperty("southSplitter", percentage, 0, 100);
			if (property != null)
				lookStore.getModel().setProperty("southSplitter", property);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "Market Making - set south splitter position property");
		}
	}
}
