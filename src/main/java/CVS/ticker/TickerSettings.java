package CVS.ticker;

import CVS.Branding;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.events.EventDiscovery;
import CVS.properties.PropertyBuilder;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyModel;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Ticker colors, font sizes and data view, held as properties. Each instance registers its class
 * with EventDiscovery on construction and unregisters it in finalize.
 */
class TickerSettings
{

	private PropertyGroup properties = null;

	public TickerSettings()
	{
		// register with the events auto-discovery cache
		EventDiscovery.getInstance().register(this.getClass());

		properties = new PropertyGroup();
		PropertyBuilder visitor = properties.builder();
		PropertyFactory factory = PropertyFactory.getInstance();

		if (Branding.isAlternate())
		{
			visitor.add(factory.createProperty("Background", Color.WHITE));
			visitor.add(factory.createProperty("Foreground", Color.BLACK));
			visitor.add(factory.createProperty("Lower Value", new Color(153, 0, 0)));
			visitor.add(factory.createProperty("Higher Value", new Color(0, 102, 204)));
			// font size properties: value, minimum, maximum
			visitor.add(factory.createProperty("Description", 13, 10, 30));
			visitor.add(factory.createProperty("Last Price", 13, 10, 30));
			visitor.add(factory.createProperty("Net Change", 13, 10, 30));
			visitor.add(factory.createProperty("Net Change Percent", 13, 10, 30));
			visitor.add(factory.createProperty("Symbol", 13, 10, 30));
		}
		else
		{
			visitor.add(factory.createProperty("Background", Color.WHITE));
			visitor.add(factory.createProperty("Foreground", Color.BLACK));
			visitor.add(factory.createProperty("Lower Value", Color.RED));
			visitor.add(factory.createProperty("Higher Value", new Color(0, 165, 0)));
			// Same 10 to 30 font range as the alternate branding, with a default of 12 instead of
			// 13.
			visitor.add(factory.createProperty("Description", 12, 10, 30));
			visitor.add(factory.createProperty("Last Price", 12, 10, 30));
			visitor.add(factory.createProperty("Net Change", 12, 10, 30));
			visitor.add(factory.createProperty("Net Change Percent", 12, 10, 30));
			visitor.add(factory.createProperty("Symbol", 12, 10, 30));
		}
		
		Vector data_views = new Vector();
		data_views.addElement("Compact");
		data_views.addElement("Detailed");
		
		// Default is "Compact", while the theme's own default is "Detailed".
		visitor.add(factory.createProperty("Data views", "Compact", data_views.elements()));
	}

	public void release()
	{
		properties.release();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// release from events auto-discovery cache
		EventDiscovery.getInstance().unregister(this.getClass());

		super.finalize();
	}

	/**
	 * Returns null for a null name. A NullPointerException anywhere in the lookup also yields
	 * null.
	 */
	public Color getColor(String name)
	{
		Color color = null;

		if (name != null)
		{
			try
			{
				color = (Color) properties.getModel().getProperty(name).getValue();
			}
			catch (NullPointerException e)
			{
			}
		}

		return color;
	}

	/**
	 * The bold default font resized to the stored integer. A stored 12 gives 12-point bold.
	 * Returns null on a null name or a NullPointerException.
	 */
	public Font getFont(String name)
	{
		Font font = null;

		if (name != null)
		{
			try
			{
				int size = ((Integer) properties.getModel().getProperty(name).getValue()).intValue();
				font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD),size);
			}
			catch (NullPointerException e)
			{
			}
		}

		return font;
	}

	public String getDataViews()
	{
		String data_views = null;
		try
		{
			data_views = properties.getModel().getProperty("Data views").getValue().toString();
		}
		catch (NullPointerException e)
		{
		}

		return data_views;
	}

	/**
	 * A NullPointerException during the lookup is swallowed and nothing changes.
	 */
	public void setDataViews(String data_views)
	{
		try
		{
			properties.getModel().getProperty("Data views").setValue(data_views);
		}
		catch (NullPointerException e)
		{
		}
	}
	
	public PropertyGroup getProperties()
	{
		return this.properties;
	}

	public XmlNode saveState()
	{
		// The model node is wrapped in "properties". loadState reads a child named "container";
		// without one, the current values are kept.
		XmlNode node = new XmlNode("properties");
		node.addChild(properties.getModel().toNode());
		return node;
	}

	public void loadState(XmlNode node)
	{
		// Expects the wrapper node written by saveState, not the bare model node.
		XmlNode container = node.getChild("container");
		if (container != null)
		{
			properties.getModel().loadFrom(container);
		}
	}

	@Override
	public Object clone()
	{
		// The constructor registers with EventDiscovery and builds defaults. The property group is
		// then replaced by one built from this model.
		TickerSettings clone = new TickerSettings();
		PropertyModel orig_model = this.properties.getModel();
		clone.properties = new PropertyGroup(orig_model);
		return clone;
	}

	@Override
	public String toString()
	{
		String crlf = "\n";

		// Order: the four colors, then the fonts for Description, Last Price, Net Change, Symbol
		// and Net Change Percent, then the data view.
		return getColor("Background") + crlf + getColor("Foreground") + crlf
				+ getColor("Lower Value") + crlf + getColor("Higher Value")
				+ crlf + getFont("Description") + crlf
				+ getFont("Last Price") + crlf + getFont("Net Change") + crlf
				+ getFont("Symbol") + crlf + getFont("Net Change Percent") + crlf
				+ getDataViews();
	}
	
	/**
	 * Copies only the four colors. Font sizes and the data view are left as they are.
	 */
	public void copyFromTheme(TickerModuleTheme theme)
	{
		PropertyModel model = this.properties.getModel();
		model.getProperty("Background").setValue(theme.getSetting("background color").getValue());
		model.getProperty("Foreground").setValue(theme.getSetting("text color").getValue());
		model.getProperty("Higher Value").setValue(theme.getSetting("higher value color").getValue());
		model.getProperty("Lower Value").setValue(theme.getSetting("lower value color").getValue());		
	}
	
	/**
	 * Copies only the four colors back into the theme.
	 */
	public void copyToTheme(TickerModuleTheme theme)
	{
		PropertyModel model = this.properties.getModel();
		theme.getSetting("background color").setValue(model.getProperty("Background").getValue());
		theme.getSetting("text color").setValue(model.getProperty("Foreground").getValue());
		theme.getSetting("higher value color").setValue(model.getProperty("Higher Value").getValue());
		theme.getSetting("lower value color").setValue(model.getProperty("Lower Value").getValue());		
	}
	
}
