/*
 * Holds the process-wide toolbar preferences, the large-icon choice and two glow colours, in a
 * PropertyGroup filled with defaults by the private constructor. getInstance lazily creates the
 * single instance with double-checked locking on a volatile field, and releaseInstance frees its
 * properties and clears it so the next getInstance builds a fresh one. loadSettings reads the
 * cached config response once, falling back to the older actions settings file for the icon size
 * alone; saveSettings sends the current property tree back as a cached request.
 */
package CVS.ComponentsV2.actions;

import CVS.CVSApplication;
import CVS.quotes.ServiceLocator;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;

public class ToolbarSettings
{
	private static volatile ToolbarSettings instance;

	private final String CONFIG_FILE = "config_toolsbars.xml";

	private final String USE_LARGE_ICONS_KEY = "Use large icons";

	private final String TOP_BAR_GLOW_KEY = "Top bar glow color";

	private final String SHORTCUT_GLOW_KEY = "Shortcut bar glow color";

	private PropertyGroup settings;

	private boolean loaded;

	public static ToolbarSettings getInstance()
	{
		// The outer check avoids locking once the instance exists; the inner one stops two threads
		// that both saw null from creating two instances.
		if (instance == null)
		{
			synchronized (ToolbarSettings.class)
			{
				if (instance == null)
				{
					instance = new ToolbarSettings();
				}
			}
		}
		return instance;
	}

	/**
	 * After release the next getInstance starts again from the defaults until loadSettings runs.
	 */
	public static void releaseInstance()
	{
		if (instance != null)
		{
			synchronized (ToolbarSettings.class)
			{
				if (instance != null)
				{
					instance.releaseSettings();
					instance = null;
				}
			}
		}
	}

	private ToolbarSettings()
	{
		boolean useLargeIcons = true;

		settings = new PropertyGroup();
		PropertyVisitor visitor = settings.getChangeListener();

		// Defaults: large icons on, and two glow colours given as fixed RGB values.
		visitor.visit(PropertyFactory.getInstance().boolProperty(USE_LARGE_ICONS_KEY, useLargeIcons));
		visitor.visit(PropertyFactory.getInstance().colorProperty(TOP_BAR_GLOW_KEY, new Color(27, 107, 241)));
		visitor.visit(PropertyFactory.getInstance().colorProperty(SHORTCUT_GLOW_KEY, new Color(185, 186, 135)));

	}

	private void releaseSettings()
	{
		if (settings != null)
		{
			settings.release();
			settings = null;
		}
	}

	public void saveSettings()
	{
		try
		{
			XmlNode element = settings.getModel().getPropertyKind();
			ServiceLocator.getInstance().sendCachedRequest(CONFIG_FILE, element);
		}
		catch (Throwable e1)
		{
			ErrorReporter.report(e1, getClass(), "Save property");
		}
	}

	public void loadSettings()
	{
		// Later calls do nothing once loaded is set; it is set only after reading succeeds, so a
		// failed attempt is retried on the next call.
		if (!loaded)
		{
			try
			{
				XmlNode element = ServiceLocator.getInstance().getCachedResponse(CONFIG_FILE);
				if (element != null)
				{
					settings.getModel().setPropertyKind(element);
				}
				else
				{
					// No cached settings: only the icon size is taken from the older settings
					// file, the colours keep their defaults.
					settings.getModel().getProperty(USE_LARGE_ICONS_KEY).setValue(readLegacyIconSize());
				}

				loaded = true;
			}
			catch (Exception e1)
			{
				ErrorReporter.report(e1, getClass(), "Load property");
			}
		}
	}

	private boolean readLegacyIconSize()
	{
		// Stays true when the file, its root or the IconSize attribute is missing or reading
		// throws; only the exact value "large" gives true, so "Large" or "small" both give false.
		boolean largeIcons = true;

		try
		{
			String path = CVSApplication.getSettingsFolder() + "actions_settings.xml";
			XmlFile xf = new XmlFile(path);
			XmlNode element = xf.load();
			if (element != null)
			{
				String size = element.getAttribute("IconSize");
				if (size != null)
				{
					largeIcons = size.equals("large");
				}
			}
		}
		catch (Throwable e1)
		{
			ErrorReporter.report(e1, getClass(), "Loading from old settings file");
		}

		return largeIcons;
	}

	/**
	 * Checks which icon size is currently used.
	 */
	public boolean isLargeIcons()
	{
		Boolean value = (Boolean)settings.getModel().getProperty(USE_LARGE_ICONS_KEY).getValue();
		return value.booleanValue();
	}

	/**
	 * Changes the size of the icons for this object and all other that are tied.
	 * 
	 * @param largeIcons
	 *            true if large icons are to be used, false otherwise.
	 */
	public void setLargeIcons(boolean largeIcons)
	{
		// Writes only on a real change, so setting the current value leaves the property
		// untouched.
		if (largeIcons != isLargeIcons())
		{
			settings.getModel().getProperty(USE_LARGE_ICONS_KEY).setValue(largeIcons ? Boolean.TRUE : Boolean.FALSE);
		}
	}

	public Property getTopBarGlowProperty()
	{
		return PropertyFactory.getInstance().copyProperty(settings.getModel().getProperty(TOP_BAR_GLOW_KEY));
	}

	public void setTopBarGlowColor(Color color)
	{
		settings.getModel().getProperty(TOP_BAR_GLOW_KEY).setValue(color);
	}

	public Color getTopBarGlowColor()
	{
		return (Color)settings.getModel().getProperty(TOP_BAR_GLOW_KEY).getValue();
	}

	public Property getShortcutGlowProperty()
	{
		return PropertyFactory.getInstance().copyProperty(settings.getModel().getProperty(SHORTCUT_GLOW_KEY));
	}

	public void setShortcutGlowColor(Color color)
	{
		settings.getModel().getProperty(SHORTCUT_GLOW_KEY).setValue(color);
	}

	public Color getShortcutGlowColor()
	{
		return (Color)settings.getModel().getProperty(SHORTCUT_GLOW_KEY).getValue();
	}

}
