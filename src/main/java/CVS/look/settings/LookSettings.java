/*
 * Holds the look of a view as a group of named properties: font size and family overrides plus a
 * set of named colors, whose defaults are defined in the constructor. Every read, write, copy,
 * clone and XML round trip goes through the one property model of fontProps, and font size is
 * handled by a FontManager built with this instance. Values are saved under a "look" node with
 * version "1.0". When a look node with no version attribute is loaded, the colors are remapped:
 * the header colors become the card colors, the light accent becomes the header background, and
 * the header foreground is set to white or black by lightness.
 */
package CVS.look.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.LifecycleObject;
import CVS.trade.dialog.CardPanel;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

import javax.swing.JComponent;

public class LookSettings extends LifecycleObject
{
	public static final  Color PALE_BLUE      = new Color(235, 246, 255);
	public static final  Color DARK_BLUE      = new Color( 36,  70, 110);
	public static final  Color MID_BLUE       = new Color( 76, 113, 157);
	public static final  Color ACCENT_BLUE    = new Color( 86, 128, 179);
	public static final  Color GRAY           = new Color(120, 120, 120);
	public static final  Color LIGHT_GRAY     = new Color(230, 230, 230);
	public static final  Color DARK_RED       = new Color(224,  78,  78);
	public static final  Color RED            = new Color(250,  87,  87);
	public static final  Color GREEN          = new Color( 52, 162,  30);
	/**
	 * Color.GREEN (0,255,0) darkened twice by the 0.7 factor gives (0,124,0).
	 */
	public static final  Color DARK_GREEN     = Color.GREEN.darker().darker();
	public static final  Color ERROR_RED      = Color.RED;
	
	private final PropertyGroup fontProps = new PropertyGroup();
	
	private FontManager	fontManager;
	
	public LookSettings()
	{
		// The defaults are registered through the group's change listener before the FontManager
		// is created.
		defineDefaults(fontProps.getChangeListener());
		fontManager = new FontManager(this);
	}
	
	@Override
	public void release()
	{
		if (isReleased2()) return;
		
		fontProps.release();
		
		super.release();
	}
	
	private void defineDefaults(PropertyVisitor visitor)
	{
		PropertyFactory p = PropertyFactory.getInstance();
		
		visitor.visit(p.boolProperty("overrideFontSize", true));
		// The font size is bounded to 9..36 and defaults to the factory's resolved default size.
		visitor.visit(p.intProperty("fontSize", 
				FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		
		visitor.visit(p.boolProperty("overrideFontFamily", false));
		visitor.visit(p.stringProperty("fontFamily", FontFactory.defaultFamily.toString(),
				FontFactory.getFamilyNameEnumeration()));
		
		// background and foreground colors
		visitor.visit(p.colorProperty("background", Color.WHITE));
		visitor.visit(p.colorProperty("foreground", Color.BLACK));
		
		// table colors
		visitor.visit(p.colorProperty("table odd bg", Color.WHITE));
		visitor.visit(p.colorProperty("table even bg", Color.WHITE));
		
		// grid color
		visitor.visit(p.colorProperty("grid", LIGHT_GRAY));
		
		// Card background / foreground colors
		visitor.visit(p.colorProperty("background card color",CardPanel.GREY));
		visitor.visit(p.colorProperty("foreground card color", Color.WHITE));
		
		// Header background/foreground colors
		visitor.visit(p.colorProperty("background header color",DARK_BLUE));
		visitor.visit(p.colorProperty("foreground header color", Color.WHITE));
		
		// Accent colors
		visitor.visit(p.colorProperty("background accent color", DARK_BLUE));
		visitor.visit(p.colorProperty("background light accent color", MID_BLUE));
	}
	
	/**
	 * Returns null for an unknown id or when the lookup fails; errors are reported, not thrown.
	 */
	Object getPropertyValue(String id)
	{
		Object value = null;
		
		try
		{
			try
			{
				PropertyContainer pm = fontProps.getModel();
				
				Property p = pm.getProperty(id);
				
				if (p != null)
				{
					value = p.getValue();
				}
			}
			catch (Throwable x)
			{
				ErrorReporter.report(x, getClass(), "LookSettings - FontPropManager - Get font family");
			}
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(), "LookSettings - Get property value for " + id);
		}
		
		return(value);
	}
	
	/**
	 * An unknown id is ignored without any report.
	 */
	final void setPropertyValue(String propertyID, Object value)
	{
		try
		{
			PropertyContainer pm = fontProps.getModel();
			Property p = pm.getProperty(propertyID);
			
			if (p != null)
			{
				p.setValue(value);
			}
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass()
					,"LookSettings.setFontSize() - ");
		}
	}
	
	public void update(LookSettings other)
	{
		// null and self are ignored, so copying from itself does nothing.
		if (other == null || other == this)
			return;

		try
		{
			fontProps.getModel().copyFrom(other.fontProps.getModel());
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass()
					,"LookSettings.update() - ");
		}
	}
	
	@Override
	public Object clone()
	{
		// The new instance starts from the defaults, which update then overwrites with this one's
		// values.
		LookSettings copy = new LookSettings();
		
		copy.update(this);
		
		return copy;
	}
	
	public void loadFromXML(XmlNode node)
	{
		try
		{
			XmlNode lookNode = node.getChild("look");
			
			// Without a look node the current values, usually the defaults, are kept.
			if (lookNode == null)
			{
				return;
			}
			
			String version = lookNode.getAttribute("version");
			XmlNode propsXML = lookNode.getChild("properties");
			
			// Values are read only when the look node has no "properties" child; they then come
			// from its "container" child.
			if (propsXML == null)
			{
				XmlNode child = lookNode.getChild("container");
				
				if (child != null)
				{
					PropertyContainer pm = fontProps.getModel();
					
					if (pm != null)
					{
						pm.setPropertyKind(child);
					}
				}
				
				// The upgrade runs after the values are loaded, so it remaps the loaded colors,
				// not the defaults.
				if (isLegacyVersion(version))
				{
					upgradeFromVersion(version);
				}
			}
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(), "LookSettings.loadFromXML() - ");
		}
	}

	public void saveToXML(XmlNode node)
	{
		try
		{
			// Saved with version "1.0", so a later load of this node does not run the upgrade.
			XmlNode propsXML = fontProps.getModel().getPropertyKind();
			
			XmlNode lookNode = new XmlNode("look");
			lookNode.addChild(propsXML);
			lookNode.setAttribute("version", "1.0");
					
			node.addChild(lookNode);
		}
		catch (Throwable x)
		{
			ErrorReporter.report(x, getClass(), "LookSettings.saveToXML() - ");
		}
	}
	
	private boolean isLegacyVersion(String version)
	{
		// A missing version or any string other than "1.0" counts as legacy.
		return version == null || !version.equals("1.0");
	}

	private void upgradeFromVersion(String version)
	{
		if (version == null)
		{
			// The header colors are copied into the card colors before the header background is
			// overwritten, so the old values are not lost.
			PropertyContainer model = fontProps.getModel();
			Color newColor;
	
			Color oldTBg = getColor("background header color");
			model.getProperty("background card color").setValue(oldTBg);
			
			Color oldTFg = getColor("foreground header color");
			model.getProperty("foreground card color").setValue(oldTFg);
			
			Color oldBg = getColor("background light accent color");
			model.getProperty("background header color").setValue(oldBg);
			
			// A background that ColorUtil judges light gets WHITE as the header foreground; any
			// other gets BLACK.
			if (ColorUtil.isLight(oldBg))
			{
				newColor = Color.WHITE;
			}
			else
			{
				newColor = Color.BLACK;
			}
			
			model.getProperty("foreground header color").setValue(newColor);
		}
		else if (!version.equals("1.0"))
		{
			
		}
		
	}
	
	public int getFontSize()
	{
		return fontManager.getSize();
	}

	public void setFontSize(int fontSize)
	{
		fontManager.setSize(fontSize);
	}

	public PropertyContainer getProperties()
	{
		return fontProps.getModel();
	}
	
	/**
	 * Returns null for an unknown name; a property holding a non-Color value makes the cast throw.
	 */
	public Color getColor(String propName)
	{
		Color color = null;
	
		Property p = fontProps.getModel().getProperty(propName);
		
		if (p != null)
			color = (Color) p.getValue();
		
		return color;
	}
	
	public JComponent getComponent(String id)
	{
		Property p = fontProps.getModel().getProperty(id);
		
		// Returns null for an unknown id.
		if (p != null)
			return p.getOrCreateComponent();
			
		return null;
	}

	public FontSettings getLookProvider()
	{
		return fontManager;
	}
	
}
