/*
 * Holds the display options of a spread matrix as named properties in a PropertyContainer, plus a
 * separate SpreadLeggerSettings for order entry. The constructor registers every property with its
 * default into a PropertyGroup and keeps the resulting model. The typed getters look a property up
 * by name and return a hard-coded fallback when it is missing or null. setValue writes only
 * changed values to existing properties. Settings round-trip through XmlNode, and loadDefault and
 * saveDefault store a shared default copy through ServiceLocator under one cached key.
 */
package CVS.mimevo;

import CVS.quotes.ServiceLocator;
import CVS.ComponentsV2.FontFactory;
import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyFactory;
import CVS.quantity.spread.SpreadLeggerSettings;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

public class MimeVoSettings implements Cloneable {

	/**
	 * Every getter reads this container by name, and setSettings can replace it, so getters follow
	 * whichever container was set last.
	 */
	private PropertyContainer					settings;
	private SpreadLeggerSettings				orderTableSettings;

	/*=================================================================================================================
											C O N S T R U C T O R S
	=================================================================================================================*/

	public MimeVoSettings() {

		// Created once and never reassigned; copyFrom copies into it instead of replacing it.
		orderTableSettings = new SpreadLeggerSettings();

		PropertyGroup settingsMold = new PropertyGroup();
		// Each property is visited through the mold's change listener, and the container is taken
		// from the mold only after all of them are registered.
		PropertyVisitor visitor = settingsMold.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();

		// The Ask, Bid, Last and Volume getters fall back to white, not to these colours, so a
		// container lacking one of these properties shows white.
		visitor.visit(factory.colorProperty("Ask Background", new Color(230, 185, 184)));
		visitor.visit(factory.colorProperty("Bid Background", new Color(215, 228, 189)));
		visitor.visit(factory.colorProperty("Last Background", new Color(220, 230, 242)));
		visitor.visit(factory.colorProperty("Volume Background", new Color(255, 255, 255)));
		visitor.visit(factory.colorProperty("Months Background", Color.WHITE));
		visitor.visit(factory.colorProperty("Death Space", Color.ORANGE));
		visitor.visit(factory.colorProperty("Ruler Highlight", Color.YELLOW));

		visitor.visit(factory.colorProperty("Ask Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Bid Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Last Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Volume Foreground", Color.BLACK));
		visitor.visit(factory.colorProperty("Months Foreground", Color.BLACK));

		visitor.visit(factory.stringProperty("Vertical Symbol", ""));
		visitor.visit(factory.stringProperty("Horizontal Symbol", ""));

		visitor.visit(factory.boolProperty("Arithmetical", true));
		visitor.visit(factory.boolProperty("Exchange Traded", false));
		visitor.visit(factory.boolProperty("Show bid/ask/trade size", false));
		visitor.visit(factory.boolProperty("Show Last Field Only", false));

		visitor.visit(factory.intProperty("Exchange Traded Font Style", Font.PLAIN));
		visitor.visit(factory.intProperty("Arithmetical Font Style", Font.PLAIN));

		// The font size starts at the FontFactory default, while getFontSize falls back to a fixed
		// 12 when the value is absent or not positive.
		visitor.visit(factory.intProperty("Font Size", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
		// getRowInsetsValue returns twice this value, so a stored 5 gives 10.
		visitor.visit(factory.intProperty("Row Insets", 0, 0, 15));

		settings = settingsMold.getModel();

	}

	/*=================================================================================================================
										  P U B L I C   M E T H O D S
	=================================================================================================================*/

	public PropertyContainer getSettings() {
		return settings;
	}

	/**
	 * Replaces the container reference without copying it and leaves orderTableSettings untouched;
	 * a null container makes most getters throw, while getRowInsetsValue returns 0.
	 */
	public void setSettings(PropertyContainer settings) {
		this.settings = settings;
	}

	public void setVerticalSymbol(String str) {
		setValue("Vertical Symbol", str);
	}

	public SpreadLeggerSettings getOrderTableSettings() {
		return orderTableSettings;
	}

	/**
	 * Returns null both when the property is missing and when its value is null; a non-String
	 * value throws ClassCastException at the cast.
	 */
	public String getVerticalSymbol() {
		Property p = settings.getProperty("Vertical Symbol");
		if (p != null) {
			String value = (String) p.getValue();
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public void setHorizontalSymbol(String str) {
		setValue("Horizontal Symbol", str);
	}

	public String getHorizontalSymbol() {
		Property p = settings.getProperty("Horizontal Symbol");
		if (p != null) {
			String value = (String) p.getValue();
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	public void setExchangeTraded(boolean exchangeTraded) {
		setValue("Exchange Traded", Boolean.valueOf(exchangeTraded));
	}

	public void setArithmetical(boolean arithmetical) {
		setValue("Arithmetical", Boolean.valueOf(arithmetical));
	}

	/**
	 * The fallback true matches the constructor's default for Arithmetical, as the other boolean
	 * fallbacks match theirs.
	 */
	public boolean isArithmetical() {
		Property p = settings.getProperty("Arithmetical");
		if (p != null) {
			Boolean value = (Boolean) p.getValue();
			if (value != null) {
				return value.booleanValue();
			}
		}
		// initial defaults
		return true;
	}

	public boolean isExchangeTraded() {
		Property p = settings.getProperty("Exchange Traded");
		if (p != null) {
			Boolean value = (Boolean) p.getValue();
			if (value != null) {
				return value.booleanValue();
			}
		}
		// initial defaults
		return false;
	}

	public boolean isShowBidAskTradeSize() {
		Property p = settings.getProperty("Show bid/ask/trade size");
		if (p != null) {
			Boolean value = (Boolean) p.getValue();
			if (value != null) {
				return value.booleanValue();
			}
		}
		// initial defaults
		return false;
	}

	public boolean isShowLastFieldOnly() {
		Property p = settings.getProperty("Show Last Field Only");
		if (p != null) {
			Boolean value = (Boolean) p.getValue();
			if (value != null) {
				return value.booleanValue();
			}
		}
		// initial defaults
		return false;
	}

	/**
	 * The alternate layout is the last-field-only view: its cells read the contract, table and
	 * summary models instead of the cursor, main and option models.
	 */
	public boolean isAlternateLayout() {
		return isShowLastFieldOnly();
	}

	/**
	 * The colour getters cast the stored value, so a property holding something other than a Color
	 * throws ClassCastException.
	 */
	public Color getRulerHighlight() {
		Property p = settings.getProperty("Ruler Highlight");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.YELLOW;
	}

	public Color getDeathSpace() {
		Property p = settings.getProperty("Death Space");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.ORANGE;
	}

	public Color getAskBackground() {
		Property p = settings.getProperty("Ask Background");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.WHITE;
	}

	public Color getBidBackground() {
		Property p = settings.getProperty("Bid Background");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.WHITE;
	}

	public Color getLastBackground() {
		Property p = settings.getProperty("Last Background");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.WHITE;
	}

	public Color getVolumeBackground() {
		Property p = settings.getProperty("Volume Background");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.WHITE;
	}

	public Color getMonthsBackground() {
		Property p = settings.getProperty("Months Background");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.WHITE;
	}

	public Color getAskForeground() {
		Property p = settings.getProperty("Ask Foreground");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.BLACK;
	}
	
	public Color getBidForeground() {
		Property p = settings.getProperty("Bid Foreground");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.BLACK;
	}

	public Color getLastForeground() {
		Property p = settings.getProperty("Last Foreground");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.BLACK;
	}
	
	public Color getVolumeForeground() {
		Property p = settings.getProperty("Volume Foreground");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.BLACK;
		
	}

	public Color getMonthsForeground() {
		Property p = settings.getProperty("Months Foreground");
		if (p != null) {
			Color value = (Color) p.getValue();
			if (value != null) {
				return value;
			}
		}
		// initial defaults
		return Color.BLACK;
	}
	
	public int getExchangeTradedFontStyle() {
		Property p = settings.getProperty("Exchange Traded Font Style");
		if (p != null) {
			Integer value = (Integer) p.getValue();
			// Negative styles count as unset and give Font.PLAIN.
			if (value != null && value.intValue() >= 0) {
				return value.intValue();
			}
		}
		// initial defaults
		return Font.PLAIN;
	}

	public int getArithmeticalFontStyle() {
		Property p = settings.getProperty("Arithmetical Font Style");
		if (p != null) {
			Integer value = (Integer) p.getValue();
			if (value != null && value.intValue() >= 0) {
				return value.intValue();
			}
		}
		// initial defaults
		return Font.PLAIN;
	}

	public int getFontSize() {
		Property p = settings.getProperty("Font Size");
		if (p != null) {
			Integer value = (Integer) p.getValue();
			if (value != null && value.intValue() > 0) {
				return value.intValue();
			}
		}
		// initial defaults
		return 12;
	}
	
	public int getRowInsetsValue() {

		// Any failure, such as a missing Row Insets property or a non-Integer value, is reported
		// and yields 0.
		try {
			if (settings == null)
				return 0;
			return 2 * ((Integer)(settings.getProperty("Row Insets").getValue())).intValue();
		}
		catch (Exception e) {
			ErrorReporter.report(e, getClass(), "Get Insets Value");
		}

		return 0;
	}

	public void setValue(String s, Object value) {

		// Unknown names are ignored, so setValue can change existing properties but never add one.
		Property property = settings.getProperty(s);

		if (property == null)
			return;

		try {
			// If the current value is null, the new value is stored.
			Object currentValue = property.getValue();
			// Equal values return early and never reach property.setValue; a null new value over a
			// non-null one is still written.
			if (currentValue != null && currentValue.equals(value))
				return;
			else
				property.setValue(value);
		}
		catch (Throwable t) {
			// Failures are reported rather than thrown, so callers cannot tell whether the write
			// happened.
			ErrorReporter.report(t, getClass());
		}
	}

	public Object getValue(String s) {
		try {
			// A missing property makes getProperty return null, and the resulting
			// NullPointerException is caught, printed and turned into a null result.
			return settings.getProperty(s).getValue();
		}
		catch (Throwable t) {
			System.err.println(t.getLocalizedMessage());
			return null;
		}
	}

	public JComponent getComponent(String s) {
		try {
			// Like getValue, a missing name prints the error and returns null instead of a
			// component.
			return settings.getProperty(s).getOrCreateComponent();
		}
		catch (Throwable t) {
			System.err.println(t.getLocalizedMessage());
			return null;
		}
	}
	
	public void copyFrom(MimeVoSettings other) {
		// Copying into the existing containers keeps references already returned by getSettings
		// and getOrderTableSettings pointing at live data.
		if (other == this || other == null)
			return;
		this.orderTableSettings.copyFrom(other.orderTableSettings);
		this.settings.copyFrom(other.settings);
	}
	
	@Override
	public Object clone() {
		// Starts from a fully built default instance and copies into it, so the clone gets its own
		// container and order settings instead of sharing this object's fields.
		MimeVoSettings newObj = new MimeVoSettings();
		newObj.copyFrom(this);
		return newObj;
	}

	public void loadFromXml(XmlNode xmlRoot) {

		try {
			// Absent children leave the constructor defaults in place; an exception while loading
			// the container skips the Order_Entry step, because both share one try.
			XmlNode node = xmlRoot.getChild("container");
			if (node != null) {
				settings.setPropertyKind(node);
			}

			// Order Entry
			node = xmlRoot.getChild("Order_Entry");
			if (node != null) {
				orderTableSettings.loadFromXml(node);
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "load table settings from xml");
		}
	}

	public XmlNode toXml() {
		// The container and the order settings become the two children of a spread_matrix root.
		XmlNode xmlNode = new XmlNode("spread_matrix");
		xmlNode.addChild(settings.getPropertyKind());
		xmlNode.addChild(orderTableSettings.toXml());
		return xmlNode;
	}

	/**
	 * Creates and returns a new MimeVoSettings object initialized with
	 * the default settings.
	 */
	
	public static MimeVoSettings loadDefault() {

		MimeVoSettings settings;
		// A null cached response leaves the constructor defaults unchanged.
		XmlNode xmlRoot = ServiceLocator.getInstance().getCachedResponse("MimeVo_default.xml");

		settings = new MimeVoSettings();
		if (xmlRoot != null)
			settings.loadFromXml(xmlRoot);

		return settings;
	}

	public static void saveDefault(MimeVoSettings s) {
		// Clearing the symbols on a clone keeps the caller's symbols intact while the stored
		// default carries empty ones; a null argument throws NullPointerException.
		MimeVoSettings copy = (MimeVoSettings)s.clone();
		copy.setVerticalSymbol("");
		copy.setHorizontalSymbol("");
		XmlNode xmlRoot = copy.toXml();
		ServiceLocator.getInstance().sendCachedRequest("MimeVo_default.xml", xmlRoot);
	}

}
