/*
 * Holds the chart's named settings (colors, flags, sizes, font and scroll options) in a
 * PropertyContainer built with defaults, and offers typed getters and setters over it. Each typed
 * setter calls restart from TimedObject after changing a value. load applies an XML node, upgrades
 * settings saved before "V2", and forces auto font sizing off when ChartOptions disallows auto
 * scaling. save writes the container back tagged "V2", and copyFrom and clone chain the two. A
 * change listener keeps each font size property disabled while its auto-size flag is on.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ProductConfig;
import CVS.TimedObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Point;
import java.util.Vector;

public class ChartSettings3 extends TimedObject
{
	/**
	 * One listener is shared by both auto-size properties. It must be assigned before
	 * attachFontListeners runs.
	 */
	private CVS.properties.PropertyListener listener;
	/**
	 * This runs before the constructor body, so the defaults, including the font properties, exist
	 * when the constructor attaches listeners.
	 */
	private PropertyContainer properties = createDefaultProperties();
	/**
	 * Assigned inside createDefaultProperties during the initializer above. Because this field has
	 * no initializer of its own, that value survives; adding "= null" here would wipe it, since
	 * initializers run in textual order.
	 */
	private PropertyGroup builder;
	private FontSettingsAdapter scalesFontSettings;
	private FontSettingsAdapter infoFontSettings;

	public ChartSettings3()
	{
		// Assigned first because attachFontListeners registers whatever this field holds.
		listener = this::applyFontFlags;
		attachFontListeners();
	}

	/**
	 * Only the first call gets past the synchronized check. Later calls return without touching
	 * builder, which is null by then.
	 */
	public void release()
	{
		synchronized(this)
		{
			if (isReleased2())
				return;

			super.release();
		}

		// Runs outside the lock and detaches from whichever container is current.
		detachFontListeners();
		listener = null;
		builder.release();
		builder = null;
	}

	public PropertyContainer getProperties()
	{
		return(properties);
	}

	/**
	 * Replaces the whole container. The font listeners registered in the constructor stay on the
	 * previous container's properties.
	 */
	public void setProperties(PropertyContainer properties)
	{
		this.properties = properties;
	}

	/**
	 * Registers every default through the group's change visitor and returns the group's model as
	 * the container. These names are the keys all accessors use, so a renamed key makes the typed
	 * getters fall back to null, 0 or false.
	 */
	private PropertyContainer createDefaultProperties()
	{
		PropertyFactory factory = PropertyFactory.getInstance();
		builder = new PropertyGroup();
		PropertyVisitor builderVisitor = builder.getChangeListener();

		builderVisitor.visit(factory.colorProperty("Values", Color.BLACK));
		builderVisitor.visit(factory.colorProperty("ValuesLine", new Color(242, 0, 0)));
		builderVisitor.visit(factory.colorProperty("Time", Color.BLACK));
		builderVisitor.visit(factory.colorProperty("TimeLine", new Color(242, 0, 0)));
		builderVisitor.visit(factory.colorProperty("futureTimeLine", new Color(242, 242, 242)));
		builderVisitor.visit(factory.colorProperty("SpecialTime", Color.BLACK));
		builderVisitor.visit(factory.colorProperty("Background", Color.WHITE));
		// The grid color is derived from the background, the same way patchSettings recomputes it
		// for old saved settings.
		builderVisitor.visit(factory.colorProperty("Grid", ThemeColors.computeGridColor(Color.WHITE)));
		builderVisitor.visit(factory.colorProperty("SessionSeparatorLine", new Color(229, 229, 229)));
		
		builderVisitor.visit(factory.colorProperty("BoxBg", new Color(242, 242, 242)));
		// Integer properties take a default, a minimum and a maximum, here 80 within 0 to 100.
		builderVisitor.visit(factory.intProperty("BoxTrans", 80, 0, 100));
		builderVisitor.visit(factory.colorProperty("Information", Color.BLACK));
		builderVisitor.visit(factory.colorProperty("LowValue", Color.RED));
		builderVisitor.visit(factory.colorProperty("HighValue", new Color(0, 165, 0)));

		builderVisitor.visit(factory.boolProperty("Show Info Bar", true));
		builderVisitor.visit(factory.boolProperty("Show Contract", true));
		builderVisitor.visit(factory.boolProperty("Show High and Low Prices", true));
		builderVisitor.visit(factory.boolProperty("Show Open Price", true));
		builderVisitor.visit(factory.boolProperty("Show Close Price", true));
		builderVisitor.visit(factory.boolProperty("Show", true));
		builderVisitor.visit(factory.boolProperty("Show Trading Day", true));
		builderVisitor.visit(factory.boolProperty("Show Calendar Day", false));
		builderVisitor.visit(factory.boolProperty("Show Time", true));
		builderVisitor.visit(factory.boolProperty("showIndicatorsSideValues", true));
		builderVisitor.visit(factory.boolProperty("showSuspendResumeGrid", false));

		builderVisitor.visit(factory.boolProperty("showChartSideValue", true));

		builderVisitor.visit(factory.boolProperty("Session Show Open", true));
		builderVisitor.visit(factory.boolProperty("Session Show High and Low", true));
		builderVisitor.visit(factory.boolProperty("Session Show Volume", false));

		builderVisitor.visit(factory.colorProperty("Scroll", Color.BLACK));
		builderVisitor.visit(factory.colorProperty("Scroll Text Color", Color.WHITE));
		builderVisitor.visit(factory.intProperty("Scroll Width", 1, 1, 3));

		// Scroll defaults depend on license and product. A full license hides the scroll. Product
		// type 1, and products not excluded by the next condition, show only the vertical axis.
		// All remaining products show both axes.
		if (ChartOptions.isFullLicense())
		{
			builderVisitor.visit(factory.boolProperty("Show Scroll H Axe", false));
			builderVisitor.visit(factory.boolProperty("Show Scroll V Axe", false));
			builderVisitor.visit(factory.boolProperty("Hide Scroll", true));
		}
		else
		{
			if (ProductConfig.getProductType() == 1)
			{
				builderVisitor.visit(factory.boolProperty("Show Scroll H Axe", false));
				builderVisitor.visit(factory.boolProperty("Show Scroll V Axe", true));
				builderVisitor.visit(factory.boolProperty("Hide Scroll", false));
			}
			else if (!ProductConfig.isEquotes() && ProductConfig.getProductType() != 20 && !ProductConfig.isQtBased())
			{
				builderVisitor.visit(factory.boolProperty("Show Scroll H Axe", false));
				builderVisitor.visit(factory.boolProperty("Show Scroll V Axe", true));
				builderVisitor.visit(factory.boolProperty("Hide Scroll", false));
			}
			else
			{
				builderVisitor.visit(factory.boolProperty("Show Scroll H Axe", true));
				builderVisitor.visit(factory.boolProperty("Show Scroll V Axe", true));
				builderVisitor.visit(factory.boolProperty("Hide Scroll", false));
			}
		}

		StringConstraints constraints = new StringConstraints();
		// The 2 is only an initial capacity; the Vector grows to hold all three outline choices.
		constraints.options = new Vector(2);
		constraints.options.add("Nothing");
		constraints.options.add("Shape");
		constraints.options.add("Rectangular");
		builderVisitor.visit(factory.stringProperty("Scroll Outline", "Shape", constraints));

		builderVisitor.visit(factory.boolProperty("isVLocked", false));
		builderVisitor.visit(factory.boolProperty("isHLocked", false));
		// These scroll values live in the container too, so save and load carry them.
		builderVisitor.visit(factory.doubleProperty("scrollPrice", 10, 0, 2000));
		builderVisitor.visit(factory.intProperty("scrollAnchorIndex", 0, 0, 6000));
		builderVisitor.visit(factory.intProperty("scrollGroupIndex", 0, 0, 10));
		builderVisitor.visit(factory.stringProperty("scrollTimestamp", "-1"));

		builderVisitor.visit(factory.intProperty("values scale width", 70, 10, 450));
		builderVisitor.visit(factory.boolProperty("Hide Indicators Values Scale", false));
		builderVisitor.visit(factory.intProperty("overlay values scale width", 70, 10, 100));
		builderVisitor.visit(factory.boolProperty("overlay display on top", true));
		builderVisitor.visit(factory.boolProperty("interpolate with values scale", true));
		builderVisitor.visit(factory.intProperty("gap", 1, -1, 10000));
		builderVisitor.visit(factory.boolProperty("Always Best Fit At Resize", false));
		// The default comes from the product at construction time, so it differs between products.
		builderVisitor.visit(factory.boolProperty("Retain Gap At Contract Change", ProductConfig.isEquotes()));
		builderVisitor.visit(factory.boolProperty("enableAntialiasing", true));
		builderVisitor.visit(factory.boolProperty("showQuotedInstrument", false));

		{
			builderVisitor.visit(factory.boolProperty("Font bold", false));
			builderVisitor.visit(factory.boolProperty("Override Font Size", true));
			// Defaults to FontSizeController.defaultFontSize rounded, within 9 to 36. Math.round
			// on those literal bounds leaves them unchanged.
			builderVisitor.visit(factory.intProperty("Font size", Math.round(FontSizeController.defaultFontSize), Math.round(9), Math.round(36)));
			builderVisitor.visit(factory.boolProperty("Override Font Family", false));
			builderVisitor.visit(factory.stringProperty("Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
			Property autoFontSizeProperty = factory.boolProperty("Auto adjust font size", false);
			// Disabled from the start when ChartOptions disallows auto scaling, and load also
			// resets its value to false in that case.
			autoFontSizeProperty.setDisabled(!ChartOptions.isAutoScale());
			builderVisitor.visit(autoFontSizeProperty);
		}

		{
			builderVisitor.visit(factory.boolProperty("Info Override Font Size", true));
			builderVisitor.visit(factory.intProperty("Info font size", Math.round(FontSizeController.defaultFontSize), Math.round(9), Math.round(36)));
			builderVisitor.visit(factory.boolProperty("Info Override Font Family", false));
			builderVisitor.visit(factory.stringProperty("Info Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
			// Plays the same role for the info font that "Auto adjust font size" plays for the
			// scales font: applyFontFlags disables "Info font size" while it is on.
			Property autoFontSizeInformationProperty = factory.boolProperty("Info Use scales font size", false);
			autoFontSizeInformationProperty.setDisabled(!ChartOptions.isAutoScale());
			builderVisitor.visit(autoFontSizeInformationProperty);
		}

		Vector options = new Vector(2);
		options.addElement("Use frame font for status item");
		options.addElement("Use application font for status item");
		builderVisitor.visit(factory.stringProperty("Use Font Status Item", "Use frame font for status item", options.elements()));
		builderVisitor.visit(factory.boolProperty("id_show_tools_pad_toggle", true));
		builderVisitor.visit(factory.boolProperty("id_show_trade_pad_toggle", true));
		builderVisitor.visit(factory.boolProperty("Show Price Tooltip On Tools At Scroll", false));
		builderVisitor.visit(factory.intProperty("primitivesPadX", 0, 0, 2000));
		builderVisitor.visit(factory.intProperty("primitivesPadY", 0, 0, 2000));
		builderVisitor.visit(factory.boolProperty("primitivePadEnable", false));

		{
			Vector zoomOptions = new Vector(2);
			zoomOptions.addElement("Default Zoom");
			zoomOptions.addElement("Centered Zoom");
			// isCenteredZoom compares against this exact text, so the default zoom is centered.
			builderVisitor.visit(factory.stringProperty("Zoom", "Centered Zoom", zoomOptions.elements()));
		}

		{
			builderVisitor.visit(factory.stringProperty("Currency Type", "Default"));
			builderVisitor.visit(factory.boolProperty("Display Currency Selector", false));
		}

		builderVisitor.visit(factory.stringProperty("Selected Timezone", "Default"));
		builderVisitor.visit(factory.boolProperty("Display Timezone Selector", false));
		builderVisitor.visit(factory.boolProperty("Show Countdown To Bar Close", true));

		{
			Vector showInstrumentNameOptions = new Vector(2);
			showInstrumentNameOptions.addElement("Short");
			showInstrumentNameOptions.addElement("Complete");
			// isShortInstrumentName and isCompleteInstrumentName compare against these two strings
			// exactly.
			builderVisitor.visit(factory.stringProperty("Show Instrument Name", "Short", showInstrumentNameOptions.elements()));
		}

		builderVisitor.visit(factory.boolProperty("Show High and Low on the prices scale", false));
		builderVisitor.visit(factory.boolProperty("Show Bid and Ask on the prices scale", false));
		
		{
			Vector valuesScalePositions = new Vector(2);
			valuesScalePositions.add("Right");
			valuesScalePositions.add("Left");
			builderVisitor.visit(factory.stringProperty("Values Scale Position", "Right", valuesScalePositions.elements()));
		}
		
		// The accessors read this model. builder is kept so it can be released with this object.
		return(builder.getModel());
	}

	/**
	 * Returns null when no property has the name. A property holding another type fails the cast.
	 */
	public Color getColor(String name)
	{
		Property p = properties.getProperty(name);
		if (p == null)
			return null;
		else
			return (Color)p.getValue();
	}
	
	public void setColor(String name, Color value)
	{
		Property p = properties.getProperty(name);
		
		if (p == null)
			return;
		
		// A missing name returns above without calling restart; a found property is set and
		// restart follows.
		p.setValue(value);
		restart();
	}
	
	public boolean getBoolean(String name)
	{
		Property p = properties.getProperty(name);
		
		// A missing name reads as false; otherwise the stored Boolean is unboxed.
		if (p == null)
			return(false);
		else
			return((Boolean)p.getValue());
	}

	public void setBoolean(String name, boolean value)
	{
		Property p = properties.getProperty(name);
		
		if (p == null)
			return;
		
		p.setValue(value ? Boolean.TRUE : Boolean.FALSE);
		restart();
	}
	
	public int getInt(String name)
	{
		Property p = properties.getProperty(name);
		// A missing name reads as 0.
		if (p == null)
			return 0;
		else
			return ((Integer)p.getValue()).intValue();
	}
	
	public void setInt(String name, int value)
	{
		Property p = properties.getProperty(name);
		
		if (p == null)
			return;
		
		p.setValue(Integer.valueOf(value));
		restart();
	}
	
	public String getString(String name)
	{
		Property p = properties.getProperty(name);
		if (p == null)
			return (null);
		else
			return ((String)p.getValue());
	}
	
	public void setString(String name, String value)
	{
		Property p = properties.getProperty(name);
		
		if (p == null)
			return;
		
		p.setValue(value);
		restart();
	}
	
	public String getFontStatusItem()
	{
		// Unlike getString, a missing property here throws NullPointerException.
		return (String)properties.getProperty("Use Font Status Item").getValue();
	}

	/**
	 * Each coordinate is set only if its property exists, but restart runs in every case.
	 */
	public void setPrimitivesPad(int x, int y)
	{
		Property xProperty = properties.getProperty("primitivesPadX");
		Property yProperty = properties.getProperty("primitivesPadY");

		if (xProperty != null)
			xProperty.setValue(Integer.valueOf(x));

		if (yProperty != null)
			yProperty.setValue(Integer.valueOf(y));

		restart();
	}

	public Point getPrimitivesPad()
	{
		int x = 0;
		int y = 0;

		// Any failure, whether a missing property or a non-Integer value, is reported and gives
		// (0, 0). Both coordinates are reset even if x had already been read.
		try
		{
			x = ((Integer)properties.getProperty("primitivesPadX").getValue()).intValue();
			y = ((Integer)properties.getProperty("primitivesPadY").getValue()).intValue();
		}

		catch (Exception ex)
		{
			ErrorReporter.report(ex, getClass(), "no primitives pad positions properties set yet");
			x = 0;
			y = 0;
		}

		return(new Point(x, y));
	}

	public void setPrimitivePadEnabled(boolean b)
	{
		Property primatePadEnableProperty = properties.getProperty("primitivePadEnable");

		if (primatePadEnableProperty != null)
			primatePadEnableProperty.setValue(b ? Boolean.TRUE : Boolean.FALSE);

		restart();
	}

	public boolean isPrimitivePadEnabled()
	{
		boolean ret = false;

		// Failures are reported and read as false.
		try
		{
			ret = ((Boolean)properties.getProperty("primitivePadEnable").getValue()).booleanValue();
		}

		catch (Exception ex)
		{
			ErrorReporter.report(ex, getClass(), "no primitives pad enable set yet");
		}

		return(ret);
	}

	/**
	 * Steps run in a fixed order: apply the node, patch if it predates V2, override auto font
	 * sizing, then restart. Patching after the node is applied lets it read the saved background.
	 */
	public void load(XmlNode node)
	{
		properties.setPropertyKind(node);

		// A missing "version" attribute counts as old, so the grid color is recomputed.
		if (needsUpgrade(node.getAttribute("version")))
			patchSettings();

		if (!ChartOptions.isAutoScale())
			properties.getProperty("Auto adjust font size").setValue(Boolean.FALSE);

		restart();
	}

	public XmlNode save()
	{
		// Always tagged "V2", so a node that is saved and then loaded is never patched again.
		XmlNode node = properties.getPropertyKind();
		node.setAttribute("version", "V2");
		return(node);
	}

	/**
	 * Worked cases: null gives true; "V1" parses to 1 < 2, giving true; "V2" gives false; "V10"
	 * gives false; "2" has no V and gives true; "Vx" fails to parse, is reported and gives false,
	 * so an unparseable version is left unpatched.
	 */
	private boolean needsUpgrade(String version)
	{
		if (version == null)
			return(true);

		try
		{
			if (!version.startsWith("V"))
				return(true);

			int current = Integer.parseInt(version.substring(1));
			int upgrade = Integer.parseInt("V2".substring(1));

			return(current < upgrade);
		}

		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Charts - verify if the settings can be patched");
			return(false);
		}
	}

	private void patchSettings()
	{
		try
		{
			// Recomputes the grid from the current background and overwrites any grid color the
			// node held. Errors are reported and ignored.
			setColor("Grid", ThemeColors.computeGridColor(getColor("Background")));
		}

		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "Charts - patch the settings");
		}
	}

	public void copyFrom(ChartSettings3 model)
	{
		// Copies by serializing the source with save and loading the node, so the same version and
		// auto-scale rules apply as for a stored file.
		load(model.save());
	}

	public Object clone()
	{
		// The new instance starts with its own defaults and listeners before the copy is loaded.
		ChartSettings3 model = new ChartSettings3();
		model.copyFrom(this);
		return(model);
	}

	/**
	 * Keeps each size property disabled while its auto-size flag is true and enabled while it is
	 * false. Changes to other property names are ignored.
	 */
	private void applyFontFlags(Property source)
	{
		if (source.getName().equals("Auto adjust font size"))
		{
			Boolean current = (Boolean)source.getValue();
			Property fontSize = properties.getProperty("Font size");
			fontSize.setDisabled(current.booleanValue());
		}

		else if (source.getName().equals("Info Use scales font size"))
		{
			Boolean current = (Boolean)source.getValue();
			Property fontSize = properties.getProperty("Info font size");
			fontSize.setDisabled(current.booleanValue());
		}
	}

	/**
	 * Both lookups must succeed. This runs from the constructor, on the default container where
	 * both properties exist.
	 */
	private void attachFontListeners()
	{
		properties.getProperty("Auto adjust font size").addChangeListener(listener);
		properties.getProperty("Info Use scales font size").addChangeListener(listener);
	}

	private void detachFontListeners()
	{
		Property autoAdjustSizeSource = properties.getProperty("Auto adjust font size");

		if (autoAdjustSizeSource != null)
			autoAdjustSizeSource.removeChangeListener(listener);

		Property autoAdjustInformationSizeSource = properties.getProperty("Info Use scales font size");

		if (autoAdjustInformationSizeSource != null)
			autoAdjustInformationSizeSource.removeChangeListener(listener);
	}

	/**
	 * Throws when the property is missing, instead of returning a default.
	 */
	public boolean isValuesScaleHidden()
	{
		return((Boolean)properties.getProperty("Hide Indicators Values Scale").getValue());
	}

	public FontSettings getScalesFontSettings()
	{
		// Created on the first request and reused afterwards. The adapter reads and writes through
		// this object's typed accessors.
		if (scalesFontSettings == null)
			scalesFontSettings = new FontSettingsAdapter(this, FontSettingsGroup.SCALES);

		return(scalesFontSettings);
	}

	public FontSettings getInfoFontSettings()
	{
		if (infoFontSettings == null)
			infoFontSettings = new FontSettingsAdapter(this, FontSettingsGroup.INFO);

		return(infoFontSettings);
	}

	public boolean isCenteredZoom()
	{
		return ("Centered Zoom".equals(((String)properties.getProperty("Zoom").getValue())));
	}

	/**
	 * Falls back to "Default" and reports the failure when the lookup throws an Exception.
	 */
	public String getCurrencyType()
	{
		String ret = "Default";

		try
		{
			ret = (String)properties.getProperty("Currency Type").getValue();
		}

		catch (Exception ex)
		{
			ErrorReporter.report(ex, getClass(), "Get Currency Type");
		}

		return ret;
	}

	public void setCurrencyType(String str)
	{
		Property prop = properties.getProperty("Currency Type");

		if (prop != null)
			prop.setValue(str);

		// restart runs even when the property is missing.
		restart();
	}

	public void setSelectedTimezone(String timezone)
	{
		Property prop = properties.getProperty("Selected Timezone");

		if (prop != null)
			prop.setValue(timezone);

		restart();
	}

	public String getSelectedTimezone()
	{
		String ret = "Default";

		try
		{
			// Catches any Throwable, unlike getCurrencyType, and then returns "Default".
			ret = (String)properties.getProperty("Selected Timezone").getValue();
		}

		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Get Selected Timezone");
		}

		return ret;
	}

	public boolean isShortInstrumentName()
	{
		// The constant is compared first, so a null value gives false.
		return ("Short".equals(((String)properties.getProperty("Show Instrument Name").getValue())));
	}

	public boolean isCompleteInstrumentName()
	{
		return ("Complete".equals(((String)properties.getProperty("Show Instrument Name").getValue())));
	}

	public void setInstrumentName(String str)
	{
		Property prop = properties.getProperty("Show Instrument Name");
		if (prop != null)
			prop.setValue(str);
		restart();
	}

	public boolean isToolsPadShown()
	{
		// A missing flag reads as false through getBoolean.
		return (getBoolean("id_show_tools_pad_toggle"));
	}

	public boolean isTradePadShown()
	{
		return (getBoolean("id_show_trade_pad_toggle"));
	}
	
	public String getValuesScalePosition()
	{
		// Throws when the property is missing.
		return (String)properties.getProperty("Values Scale Position").getValue();
	}
}
