/*
 * Owns the ticker's persisted settings: four colours, five font sizes and a data-view choice in
 * one PropertyGroup. The accessors read the group's model by name and return null when the lookup
 * fails. saveState and loadState move the model to and from an XML node. copyFromTheme and
 * copyToTheme map the colour keys to a TickerModuleTheme's differently named ones. Each instance
 * is reported to InstanceMonitor when it is created and again when it is finalized.
 */
package CVS.ticker;

import CVS.AppVersion;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.test.InstanceMonitor;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

class TickerSettings
{

	/**
	 * Replaced as a whole only by clone; every other method reads or changes its model.
	 */
	private PropertyGroup properties = null;

	public TickerSettings()
	{
		// register with the events auto-discovery cache
		InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

		properties = new PropertyGroup();
		PropertyVisitor visitor = properties.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();

		// Qt-based builds default to size 13 with darker red and blue value colours; other builds
		// default to size 12 with red and green. Sizes are bounded from 10 to 30 in both cases.
		if (AppVersion.isQtBased())
		{
			visitor.visit(factory.colorProperty("Background", Color.WHITE));
			visitor.visit(factory.colorProperty("Foreground", Color.BLACK));
			visitor.visit(factory.colorProperty("Lower Value", new Color(153, 0, 0)));
			visitor.visit(factory.colorProperty("Higher Value", new Color(0, 102, 204)));
			// font size properties: value, minimum, maximum
			visitor.visit(factory.intProperty("Description", 13, 10, 30));
			visitor.visit(factory.intProperty("Last Price", 13, 10, 30));
			visitor.visit(factory.intProperty("Net Change", 13, 10, 30));
			visitor.visit(factory.intProperty("Net Change Percent", 13, 10, 30));
			visitor.visit(factory.intProperty("Symbol", 13, 10, 30));
		}
		else
		{
			visitor.visit(factory.colorProperty("Background", Color.WHITE));
			visitor.visit(factory.colorProperty("Foreground", Color.BLACK));
			visitor.visit(factory.colorProperty("Lower Value", Color.RED));
			visitor.visit(factory.colorProperty("Higher Value", new Color(0, 165, 0)));
			visitor.visit(factory.intProperty("Description", 12, 10, 30));
			visitor.visit(factory.intProperty("Last Price", 12, 10, 30));
			visitor.visit(factory.intProperty("Net Change", 12, 10, 30));
			visitor.visit(factory.intProperty("Net Change Percent", 12, 10, 30));
			visitor.visit(factory.intProperty("Symbol", 12, 10, 30));
		}
		
		Vector data_views = new Vector();
		data_views.addElement("Compact");
		data_views.addElement("Detailed");
		
		// The choices are Compact and Detailed, and Compact is the default here, whereas the
		// theme's own setting defaults to Detailed.
		visitor.visit(factory.stringProperty("Data views", "Compact", data_views.elements()));
	}

	public void release()
	{
		properties.release();
	}

	@Override
	protected void finalize() throws Throwable
	{
		// release from events auto-discovery cache
		InstanceMonitor.getInstance().onInstanceReleased(this.getClass());

		super.finalize();
	}

	/**
	 * A null name returns null without a lookup. Any NullPointerException during the lookup is
	 * swallowed, so null comes back; a value that is not a Color throws ClassCastException
	 * instead.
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
	 * Reads an integer size and derives the default bold font at that size; for example, "Symbol"
	 * at 12 gives a 12-point bold font. Null is returned under the same rules as getColor.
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
	 * A NullPointerException here is ignored silently, and the previous value stays.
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

	/**
	 * Wraps the model's container node in a "properties" element. loadState looks for a child
	 * named "container" and leaves the model unchanged when there is none.
	 */
	public XmlNode saveState()
	{
		XmlNode node = new XmlNode("properties");
		node.addChild(properties.getModel().getPropertyKind());
		return node;
	}

	public void loadState(XmlNode node)
	{
		XmlNode container = node.getChild("container");
		if (container != null)
		{
			properties.getModel().setPropertyKind(container);
		}
	}

	@Override
	public Object clone()
	{
		// The new instance is built with defaults and its group is then replaced by one
		// constructed from this model, so the clone also registers with InstanceMonitor.
		TickerSettings clone = new TickerSettings();
		PropertyContainer orig_model = this.properties.getModel();
		clone.properties = new PropertyGroup(orig_model);
		return clone;
	}

	@Override
	public String toString()
	{
		String crlf = "\n";

		return getColor("Background") + crlf + getColor("Foreground") + crlf
				+ getColor("Lower Value") + crlf + getColor("Higher Value")
				+ crlf + getFont("Description") + crlf
				+ getFont("Last Price") + crlf + getFont("Net Change") + crlf
				+ getFont("Symbol") + crlf + getFont("Net Change Percent") + crlf
				+ getDataViews();
	}
	
	/**
	 * Only the four colours move, in either direction; the data view and the font sizes are left
	 * as they are.
	 */
	public void copyFromTheme(TickerModuleTheme theme)
	{
		PropertyContainer model = this.properties.getModel();
		model.getProperty("Background").setValue(theme.getSetting("background color").getValue());
		model.getProperty("Foreground").setValue(theme.getSetting("text color").getValue());
		model.getProperty("Higher Value").setValue(theme.getSetting("higher value color").getValue());
		model.getProperty("Lower Value").setValue(theme.getSetting("lower value color").getValue());		
	}
	
	public void copyToTheme(TickerModuleTheme theme)
	{
		PropertyContainer model = this.properties.getModel();
		theme.getSetting("background color").setValue(model.getProperty("Background").getValue());
		theme.getSetting("text color").setValue(model.getProperty("Foreground").getValue());
		theme.getSetting("higher value color").setValue(model.getProperty("Higher Value").getValue());
		theme.getSetting("lower value color").setValue(model.getProperty("Lower Value").getValue());		
	}
	
}
