/*
 * Holds the display settings of the equivalents module as a set of named properties: colours, font
 * choices, a panel count and a table-expanded flag. The constructor registers each property with
 * its default into a PropertyGroup and keeps the group's model as the live container, and every
 * read and write after that goes through the container by string key. Defaults can be loaded from
 * and saved to a cached XML resource, and the whole set can be exported to or imported from XML.
 * Colours can be copied in from another container or out to a theme, and a font adapter built on
 * demand exposes the font keys as FontSettings.
 */
package CVS.equivalents;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

public class EqvSettings {
	/**
	 * Created lazily by getFontSettings and cleared by dispose, so at most one adapter is handed
	 * out per instance until it is disposed.
	 */
	private EqvFontSettings fontAdapter;
	private PropertyContainer properties;
	private PropertyGroup propertyStore = new PropertyGroup();

	public EqvSettings() {
		// Each property is added through the group's change-listener visitor, and the container
		// used by every other method is taken from the group only after all of them are
		// registered, at the end of the constructor.
		PropertyVisitor visitor = propertyStore.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();
		visitor.visit(factory.boolProperty("Bold", false));
		visitor.visit(factory.intProperty("Font Size", 12));
		visitor.visit(factory.boolProperty("Override Font Size", true));
		visitor.visit(factory.boolProperty("Override Font Family", false));
		visitor.visit(factory.stringProperty("Font Family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
		// Default background for the equivalent-rate pair, which is shown with a white foreground.
		Color lcr = new Color(0, 80, 159);
		visitor.visit(factory.colorProperty("Table Header Background Color", Color.WHITE));
		visitor.visit(factory.colorProperty("Table Header Foreground Color", Color.BLACK));
		visitor.visit(factory.colorProperty("Even Row Color", new Color(242, 242, 242)));
		visitor.visit(factory.colorProperty("Even Row Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Odd Row Color", Color.WHITE));
		visitor.visit(factory.colorProperty("Odd Row Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Last Two Digits Color", Color.BLACK));
		visitor.visit(factory.colorProperty("Contract and Forward Points Panels Color", Color.WHITE));
		visitor.visit(factory.colorProperty("Contract and Forward Points Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Equivalent Quantity Background", new Color(242, 242, 242)));
		visitor.visit(factory.colorProperty("Equivalent Quantity Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Equivalent Rate Background", lcr));
		visitor.visit(factory.colorProperty("Equivalent Rate Foreground", Color.WHITE));
		visitor.visit(factory.intProperty("Number of Panels", 3));
		visitor.visit(factory.boolProperty("Forward Points Table Expanded", true));
		visitor.visit(factory.intProperty("Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		properties = propertyStore.getModel();
	}

	public void dispose() {
		propertyStore.release();
		// Dropping the adapter makes a later getFontSettings build a new one bound to this
		// instance.
		if (fontAdapter != null) {
			fontAdapter = null;
		}
	}

	public PropertyContainer getProperties() {
		return properties;
	}

	@Override
	public Object clone() {
		// Copies by building a fresh instance with its own defaults and then overwriting its
		// container from this one, so the copy has its own property group and container; the
		// settings dialog edits such a copy.
		EqvSettings newSettings = new EqvSettings();
		newSettings.properties.copyFrom(properties);
		return newSettings;
	}

	public void setProperty(String propKey, Object value) {
		Property prop = properties.getProperty(propKey);
		// Unknown keys are ignored silently. A value equal to the stored one is not written again.
		// A null stored value makes the comparison throw inside the try, and that error is
		// reported, as is any failure from setValue, so neither reaches the caller.
		if (prop == null) return;
		try {
			if (prop.getValue().equals(value)) {
				return;
			}
			prop.setValue(value);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	public Object getProperty(String propKey) {
		// Returns null both for a stored null and for a missing key: the missing property makes
		// getValue throw, and that error is reported and swallowed.
		try {
			Property prop = properties.getProperty(propKey);
			return prop.getValue();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return null;
	}

	public Color getColor(String propKey) {
		try {
			Property prop = properties.getProperty(propKey);
			// The cast also throws, and the error is reported, when the key names a property that
			// is not a colour, such as Font Size, so the result is null.
			return (Color) prop.getValue();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
		return null;
	}

	public void loadDefaults() {
		XmlNode e;
		try {
			// When no cached response exists, the current values are left untouched; the resource
			// name is the one saveDefaults writes, so this reads back what was last saved.
			e = ServiceLocator.getInstance().getCachedResponse("eqv_settings_default.xml");
			if (e != null) {
				properties.setPropertyKind(e);
			}
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	public void saveDefaults() {
		// Unlike loadDefaults, this has no try, so failures here reach the caller.
		ServiceLocator.getInstance().saveToCache("eqv_settings_default.xml", true, properties.getPropertyKind());
	}

	public XmlNode exportElement() {
		// Wraps the container's XML in an eqv_settings element, while importElement hands its
		// argument straight to the container.
		XmlNode e = new XmlNode("eqv_settings");
		XmlNode store = properties.getPropertyKind();
		e.addChild(store);
		return e;
	}

	public void importElement(XmlNode element) {
		properties.setPropertyKind(element);
	}

	/**
	 * Copies thirteen colour properties and leaves the font, panel count and expanded flag alone.
	 * A key missing on either side throws NullPointerException, which is not caught here, and any
	 * values copied before it stay changed.
	 */
	public void copyColorsFrom(PropertyContainer model) {
		properties.getProperty("Even Row Color").setValue(model.getProperty("Even Row Color").getValue());
		properties.getProperty("Even Row Foreground").setValue(model.getProperty("Even Row Foreground").getValue());
		properties.getProperty("Odd Row Color").setValue(model.getProperty("Odd Row Color").getValue());
		properties.getProperty("Odd Row Foreground").setValue(model.getProperty("Odd Row Foreground").getValue());
		properties.getProperty("Table Header Background Color").setValue(model.getProperty("Table Header Background Color").getValue());
		properties.getProperty("Table Header Foreground Color").setValue(model.getProperty("Table Header Foreground Color").getValue());
		properties.getProperty("Last Two Digits Color").setValue(model.getProperty("Last Two Digits Color").getValue());
		properties.getProperty("Contract and Forward Points Panels Color").setValue(model.getProperty("Contract and Forward Points Panels Color").getValue());
		properties.getProperty("Contract and Forward Points Foreground").setValue(model.getProperty("Contract and Forward Points Foreground").getValue());
		properties.getProperty("Equivalent Quantity Foreground").setValue(model.getProperty("Equivalent Quantity Foreground").getValue());
		properties.getProperty("Equivalent Quantity Background").setValue(model.getProperty("Equivalent Quantity Background").getValue());
		properties.getProperty("Equivalent Rate Foreground").setValue(model.getProperty("Equivalent Rate Foreground").getValue());
		properties.getProperty("Equivalent Rate Background").setValue(model.getProperty("Equivalent Rate Background").getValue());
	}
	/**
	 * Writes only the odd and even row background and foreground colours into the theme; the other
	 * colours are not written.
	 */
	public void copyColorsTo(FuturesTableTheme theme) {
		theme.getSetting("Odd Row Color").setValue(properties.getProperty("Odd Row Color").getValue());
		theme.getSetting("Odd Row Foreground").setValue(properties.getProperty("Odd Row Foreground").getValue());
		theme.getSetting("Even Row Color").setValue(properties.getProperty("Even Row Color").getValue());
		theme.getSetting("Even Row Foreground").setValue(properties.getProperty("Even Row Foreground").getValue());
		theme.getSetting("Odd Row Color").setValue(properties.getProperty("Odd Row Color").getValue());
	}

	/**
	 * Replaces the container used by every accessor and by the font adapter, but not the group
	 * built in the constructor, which dispose still releases.
	 */
	public void setProperties(PropertyContainer settings) {
		properties = settings;
	}

	public FontSettings getFontSettings() {
		// The adapter holds this instance, not a snapshot of the values, so its reads follow later
		// changes and a replaced container.
		if (fontAdapter == null) {
			fontAdapter = new EqvFontSettings(this);
		}
		return fontAdapter;
	}
}
