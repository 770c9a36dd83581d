package CVS.chart;

import CVS.properties.PropertyContainer;
import CVS.util.ColorUtil;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

// This class is for maintaining the style settings of chart display modes,
// stored under an allocation id

public class ChartStyleSettings extends ChartDisplayOptions
{
	/**
	 * Holds the sentinel "No Id Allocated" until hasView assigns a real id. While it does, loadXml
	 * and toXml do nothing.
	 */
	private String allocationId;                    // allocated id, if any
	private Color defaultColor;                     // default base color

	// Initializes a new instance of the class
	public ChartStyleSettings()
	{
		this("No Id Allocated", new Color(153, 204, 255));
	}

	// Initializes with the given id and default color
	public ChartStyleSettings(String allocationId, Color defaultColor)
	{
		// Set fields
		this.allocationId = allocationId;
		// Must be set before initDefaults, which derives every initial color from it.
		this.defaultColor = defaultColor;

		// Initialize containers
		initDefaults();
	}

	// Called prior to object being released
	@Override
	public void release()
	{
		// Check if already released
		if (isReleased())
		{
			return;
		}

		super.release();
	}

	// Method called to allocate an id to this setting set
	public void hasView(String newId)
	{
		// Check for no-allocation scenario
		if (newId.equals("No Id Allocated"))
		{
			// Passing the sentinel never counts as an allocation.
			return;
		}

		// Only assign when not yet allocated
		if (allocationId.equals("No Id Allocated"))
		{
			// The first real id wins, and later ids are ignored.
			allocationId = newId;
		}
	}

	// Method called to get the current allocation id
	public String getAllocationId()
	{
		return allocationId;
	}

	// Method called to populate the container from XML
	@Override
	public void loadXml(XmlNode node)
	{
		// No allocation id?
		if (allocationId.equals("No Id Allocated"))
		{
			// Unallocated settings skip the parent's settings as well.
			return;
		}

		// Load parent settings
		super.loadXml(node);

		// Load local settings

		// Lookup settings for allocation id
		XmlNode clause = node.getChild(allocationId);
		// Style values live in a child named after the allocation id. Without that child, only the
		// parent settings are loaded.
		if (clause == null)
		{
			return;
		}

		// Forward to applicator
		applySensitiveXml(clause);
	}

	// Applies the style settings held by the child nodes
	public void applySensitiveXml(XmlNode node)
	{
		// Process settings based on node type

		Vector nodes = node.getChildren();
		if (nodes.size() == 0)
		{
			return;
		}

		// Each child is applied on its own. toXml writes several nodes of one name (bars, lines,
		// area), each carrying part of the attributes, and most missing attributes leave earlier
		// values in place.
		for (int i = 0; i < nodes.size(); i++)
		{
			// Get node
			XmlNode copy = (XmlNode)nodes.elementAt(i);

			// View settings
			if (copy.getCode().equals("bars"))
			{
				// Bar color settings
				String high = copy.getAttribute("highColor");
				String low = copy.getAttribute("lowColor");
				// Bar colors change only when both attributes are present.
				if ((high != null) && (low != null))
				{
					// Get high and low colors
					Color hColor = parseColor(high);
					Color lColor = parseColor(low);
					if ((hColor == null) || (lColor == null))
					{
						// Use the color value instead
						hColor = parseColor(copy.getAttribute("color"));
						lColor = hColor;
					}

					// Get bar size mode
					String mode = copy.getAttribute("sizeMode");
					if ((mode != null))
					{
						// Stored as the raw string, the type toXml casts it back to.
						super.getViewSettings("Bars").getProperty("Bar Size Mode").setValue(mode);
					}

					// Use results to update values
					super.getViewSettings("Bars").getProperty("High Bar Color").setValue(hColor);
					super.getViewSettings("Bars").getProperty("Low Bar Color").setValue(lColor);
				}

				// Get the thickness attribute
				String thick = copy.getAttribute("thick");
				if (thick != null)
				{
					super.getViewSettings("Bars").getProperty("Size").setValue(thick);
				}
			}
			else if (copy.getCode().equals("lines"))
			{
				// Get color from attribute
				String color = copy.getAttribute("color");
				if (color != null)
				{
					// Get color and set property value
					Color finalColor = parseColor(color);
					super.getViewSettings("Lines").getProperty("Line Color").setValue(finalColor);
				}

				// Get the thickness attribute
				String thick = copy.getAttribute("thick");
				if (thick != null)
				{
					// Widths are stored as Integer, which toXml casts and formats. Non-numeric
					// text throws NumberFormatException.
					Integer finalThickness = Integer.valueOf(thick);
					super.getViewSettings("Lines").getProperty("Line Width").setValue(finalThickness);
				}
			}
			else if (copy.getCode().equals("area"))
			{
				// Accept and update color
				String color = copy.getAttribute("color");
				if (color != null)
				{
					// Get color and set property value
					Color finalColor = parseColor(color);
					super.getViewSettings("Area").getProperty("Area Color").setValue(finalColor);
				}

				// Get the thickness attribute
				String thick = copy.getAttribute("thick");
				if (thick != null)
				{
					Integer finalThickness = Integer.valueOf(thick);
					super.getViewSettings("Area").getProperty("Line Width").setValue(finalThickness);
				}

				// Update breakpoint attributes
				String breakpointEnabled = copy.getAttribute("breakEnabled");
				// Boolean.valueOf gives true only for "true" in any case. Any other text disables
				// the breakpoint.
				if (breakpointEnabled != null)
				{
					// Get enabled, set property value
					Boolean finalEnabled = Boolean.valueOf(breakpointEnabled);
					super.getViewSettings("Area").getProperty("Enable Breakpoint").setValue(finalEnabled);
				}

				// Get the breakpoint level attribute
				String breakpointLevel = copy.getAttribute("breakLevel");
				// Stored as Double, which toXml unboxes. Non-numeric text throws.
				if (breakpointLevel != null)
				{
					// Get level, set property value
					Double finalLevel = Double.valueOf(breakpointLevel);
					super.getViewSettings("Area").getProperty("Breakpoint Value").setValue(finalLevel);
				}
			}
			else if (copy.getCode().equals("candles"))
			{
				// Candle color settings
				String high = copy.getAttribute("highColor");
				String low = copy.getAttribute("lowColor");
				if ((high != null) && (low != null))
				{
					// Get high and low colors
					Color hColor = parseColor(high);
					Color lColor = parseColor(low);

					// Use results to update values
					super.getViewSettings("Candles").getProperty("High Candle Color").setValue(hColor);
					super.getViewSettings("Candles").getProperty("Low Candle Color").setValue(lColor);

					// Enabled color settings ?
					boolean enableColors = Boolean.parseBoolean(copy.getAttribute("enabledWicks"));
					super.getViewSettings("Candles").getProperty("Enable Wicks Color").setValue(enableColors);

					// A missing or non-"true" enabledWicks turns the wicks color off. The stored
					// wicks color is then left as it was.
					if (enableColors)
					{
						Color wicksColor = parseColor(copy.getAttribute("wicksColor"));
						super.getViewSettings("Candles").getProperty("Wicks Color").setValue(wicksColor);

					}
				}

				// Get the thickness attribute
				String thick = copy.getAttribute("thick");
				if (thick != null)
				{
					super.getViewSettings("Candles").getProperty("Candle Size").setValue(thick);
				}

				// Get the size mode attribute
				String mode = copy.getAttribute("sizeMode");
				if (mode != null)
				{
					super.getViewSettings("Candles").getProperty("Candle Size Mode").setValue(mode);
				}

				// Get the reference attribute
				String reference = copy.getAttribute("reference");
				if (reference != null)
				{
					super.getViewSettings("Candles").getProperty("Reference").setValue(reference);
				}

			}
			else if (copy.getCode().equals("pointsAndFigure"))
			{
				// Get colors from attributes
				Color oColor = parseColor(copy.getAttribute("oColor"));
				// Unlike the other nodes, a missing oColor or xColor is stored as null rather than
				// skipped.
				Color xColor = parseColor(copy.getAttribute("xColor"));

				// Set properties values
				super.getViewSettings("Points And Figure").getProperty("O Color").setValue(oColor);
				super.getViewSettings("Points And Figure").getProperty("X Color").setValue(xColor);
			}
		}
	}

	// Method called to generate an XML container from the settings
	@Override
	public XmlNode toXml()
	{
		// Save local settings

		if ("No Id Allocated".equals(this.allocationId))
		{
			// Unallocated settings are not saved, and callers get null.
			return null;
		}

		// Create an XML node to hold settings
		XmlNode result = new XmlNode(this.allocationId);

		// Save bar color and size settings

		// Get color and size collection
		PropertyContainer container = super.getViewSettings("Bars");

		// Save colors
		Color highColor = (Color) container.getProperty("High Bar Color").getValue();
		Color lowColor = (Color) container.getProperty("Low Bar Color").getValue();

		// Store result
		XmlNode highNode = new XmlNode("bars");
		// Colors are written as the decimal getRGB value including alpha. Example: opaque (153,
		// 204, 255) is 0xFF99CCFF, written as -6697729.
		highNode.setAttribute("highColor", formatColor(highColor));
		highNode.setAttribute("lowColor", formatColor(lowColor));
		highNode.setAttribute("color", formatColor(highColor));
		result.addChild(highNode);

		// Save bar size
		String size = (String) container.getProperty("Size").getValue();
		// The thickness goes in a second bars node with no colors, so loading it leaves the colors
		// from the first node unchanged.
		XmlNode barNode = new XmlNode("bars");
		highNode.setAttribute("sizeMode", (String) container.getProperty("Bar Size Mode").getValue());
	
		barNode.setAttribute("thick", size);
		result.addChild(barNode);

		// Save line color and thickness settings

		// Get color and size collection
		container = super.getViewSettings("Lines");

		// Save colors
		Color color = (Color) container.getProperty("Line Color").getValue();

		XmlNode whiteNode = new XmlNode("lines");
		whiteNode.setAttribute("color", formatColor(color));
		result.addChild(whiteNode);

		// Save line thickness
		Integer thick = (Integer) container.getProperty("Line Width").getValue();
		XmlNode thickNode = new XmlNode("lines");
		thickNode.setAttribute("thick", Integer.toString(thick));
		result.addChild(thickNode);

		// Save candle color settings

		// Get color collection
		container = super.getViewSettings("Candles");

		// Save colors
		highColor = (Color) container.getProperty("High Candle Color").getValue();
		lowColor = (Color) container.getProperty("Low Candle Color").getValue();

		// Get color
		XmlNode candleNode = new XmlNode("candles");
		candleNode.setAttribute("highColor", formatColor(highColor));
		candleNode.setAttribute("lowColor", formatColor(lowColor));
		// Unboxed to a primitive, so the property must hold a non-null Boolean. The wicks color is
		// written only when this is true.
		boolean enabledWicus = (boolean) container.getProperty("Enable Wicks Color").getValue();
		candleNode.setAttribute("enabledWicks", ((Boolean) enabledWicus).toString());
		// Save wicks color if enabled

		if (enabledWicus)
			candleNode.setAttribute("wicksColor", formatColor((Color) container.getProperty("Wicks Color").getValue()));
		String sizeThick = (String) container.getProperty("Candle Size").getValue();
		String reference = (String) container.getProperty("Reference").getValue();
		candleNode.setAttribute("sizeMode", (String) container.getProperty("Candle Size Mode").getValue());
		candleNode.setAttribute("thick", sizeThick);
		candleNode.setAttribute("reference", reference);
		result.addChild(candleNode);

		// Save area color and thickness settings

		// Get color and size collection
		container = super.getViewSettings("Area");

		// Save colors
		color = (Color) container.getProperty("Area Color").getValue();

		whiteNode = new XmlNode("area");
		whiteNode.setAttribute("color", formatColor(color));
		result.addChild(whiteNode);

		// Save area thickness
		thick = (Integer) container.getProperty("Line Width").getValue();
		thickNode = new XmlNode("area");
		thickNode.setAttribute("thick", Integer.toString(thick));
		result.addChild(thickNode);

		// Save breakpoint settings

		// Get breakpoint settings
		boolean breakpointEnabled = (boolean) container.getProperty("Enable Breakpoint").getValue();
		// Both must hold non-null Boolean and Double values, or the unboxing casts throw.
		double breakpointLevel = (double) container.getProperty("Breakpoint Value").getValue();

		// Store settings
		XmlNode breakpointNode = new XmlNode("area");
		breakpointNode.setAttribute("breakEnabled", Boolean.toString((Boolean) breakpointEnabled));
		breakpointNode.setAttribute("breakLevel", Double.toString(breakpointLevel));
		result.addChild(breakpointNode);

		// Save point-and-figure settings

		// Get color collection
		container = super.getViewSettings("Points And Figure");

		// Save colors
		Color oColor = (Color) container.getProperty("O Color").getValue();
		Color xColor = (Color) container.getProperty("X Color").getValue();

		// Create node and add to container
		XmlNode figureNode = new XmlNode("pointsAndFigure");
		figureNode.setAttribute("oColor", formatColor(oColor));
		figureNode.setAttribute("xColor", formatColor(xColor));

		result.addChild(figureNode);

		// Return node to caller
		return result;
	}

	// Method called to populate the container from another
	@Override
	public void copyFrom(ChartDisplayOptions source)
	{
		// Check if this is the same settings implement, rather than the general
		// container implementation
		if (source instanceof ChartStyleSettings)
		{
			// Same-class sources copy every setting through their XML form. Other sources copy
			// only bar and candle sizes, widths and the candle reference, never colors.
			XmlNode xml = source.toXml();
			if (xml != null)
			{
				this.applySensitiveXml(xml);
			}
		}
		else
		{
			this.copySettings(source);
		}
	}

	// Creates and returns a clone of the instance
	@Override
	public Object clone()
	{
		// The copy starts from the same id and base color, then takes this object's current
		// settings.
		ChartStyleSettings result = new ChartStyleSettings(allocationId, defaultColor);
		result.copyFrom(this);

		return result;
	}

	// Method called to initialize containers with default values
	private void initDefaults()
	{
		// Set bar colors to slightly darker version of default color
		super.getViewSettings("Bars").getProperty("High Bar Color").setValue(darkenColor(defaultColor));
		super.getViewSettings("Bars").getProperty("Low Bar Color").setValue(darkenColor(defaultColor));

		// Set line color to darker version of default color
		super.getViewSettings("Lines").getProperty("Line Color").setValue(darkenColor(defaultColor));

		// Set area color to darker version of default color
		super.getViewSettings("Area").getProperty("Area Color").setValue(darkenColor(defaultColor));

		// Set candle color to default color
		super.getViewSettings("Candles").getProperty("High Candle Color").setValue(defaultColor);
		// The high candle uses the base color itself, and the low candle the darkened one.
		super.getViewSettings("Candles").getProperty("Low Candle Color").setValue(darkenColor(defaultColor));

		// Set figure colors X and O
		super.getViewSettings("Points And Figure").getProperty("O Color").setValue(defaultColor);
		super.getViewSettings("Points And Figure").getProperty("X Color").setValue(ColorUtil.complement(defaultColor));
	}

	// Helper method to get color from an attribute string
	private Color parseColor(String node)
	{
		// Check for no-color
		if (node == null)
		{
			// Null in gives null out. Other text must be a decimal integer or parseInt throws. new
			// Color(int) ignores the alpha bits, so -6697729 reads back as opaque (153, 204, 255).
			return null;
		}

		// Otherwise, convert from int color
		return new Color(Integer.parseInt(node));
	}

	// Helper method to convert a color to its XML string form
	private String formatColor(Color color)
	{
		// Delegate to helper
		return String.valueOf(color.getRGB());
	}

	// Helper method to copy the settings of one container to another
	private void copySettings(ChartDisplayOptions source)
	{
		// Get values to copy. skip colors...
		String sourceSize = (String) source.getViewSettings("Bars").getProperty("Size").getValue();

		// Copy bar size

		// Copy value to target
		super.getViewSettings("Bars").getProperty("Size").setValue(sourceSize);

		// Copy area thickness

		// Get value to copy, skipping colors and other settings
		Integer sourceArea = (Integer) source.getViewSettings("Area").getProperty("Line Width").getValue();

		// Copy value
		super.getViewSettings("Area").getProperty("Line Width").setValue(sourceArea);

		// Copy line thickness

		// Get value to copy, skipping colors and other settings
		Integer sourceValue = (Integer) source.getViewSettings("Lines").getProperty("Line Width").getValue();

		// Copy value
		super.getViewSettings("Lines").getProperty("Line Width").setValue(sourceValue);

		// Copy candle size

		// Copy value to target
		String sourceCandleSize = (String) source.getViewSettings("Candles").getProperty("Candle Size").getValue();
		super.getViewSettings("Candles").getProperty("Candle Size").setValue(sourceCandleSize);

		// Copy reference for candles
		// Get value to copy to
		String sourceReference = (String) source.getViewSettings("Candles").getProperty("Reference").getValue();

		super.getViewSettings("Candles").getProperty("Reference").setValue(sourceReference);
	}

	// Returns if the style settings instance has been initialized with
	// an allocation id. A helper method for classes to see if there is any
	// style settings available
	public boolean isAllocated()
	{
		return !allocationId.equals("No Id Allocated");
	}

	// Helper method to convert color to a slightly darker version
	private Color darkenColor(Color source)
	{
		// Generate hsb components
		float[] hsb = Color.RGBtoHSB(source.getRed(), source.getGreen(),
				source.getBlue(), new float[3]);

		// Modify brightness
		hsb[2] *= 0.8F;
		// Example with the default base (153, 204, 255): saturation 0.4 and brightness 1.0 become
		// 0.8 and 0.6, with the hue unchanged.
		hsb[2] -= 0.2F;

		// Modify saturation
		hsb[1] += 0.4F;

		// Create color from hsb components
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}
}
