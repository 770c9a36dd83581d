package CVS.account.ui;

import CVS.contract.CurrencyCode;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

/**
 * Holds the account information settings: colors and display currency.
 */
public class AccountInfoSettings {

    /**
     * The default line color.
     */
    private static final Color DEFAULT_LINE_COLOR = new Color(229, 229, 229);

    /**
     * The saved properties.
     */
    private PropertyContainer properties;

    /**
     * Creates the account information settings.
     */
    public AccountInfoSettings() {
        // properties is null if createInitialProperties failed. toXml and setColor check for this;
        // the getters, other setters and getSettingsXml do not.
        super();
        properties = this.createInitialProperties();
    }

    /**
     * Creates the properties the component uses.
     */
    private PropertyContainer createInitialProperties() {
        PropertyContainer namedProperties = null;

        try {
            PropertyGroup propGroup = new PropertyGroup();
            // Properties are registered through the group's change listener. The model is read
            // only after all of them are visited.
            PropertyVisitor visitor = propGroup.getChangeListener();

            PropertyFactory factory = PropertyFactory.getInstance();

            // Define the possible properties here.
            visitor.visit(factory.colorProperty("Background Color", Color.WHITE));
            visitor.visit(factory.colorProperty("Foreground Color", Color.BLACK));
            visitor.visit(factory.colorProperty("Line Color", DEFAULT_LINE_COLOR));
            // These three colors are defined and carried through the XML, but the preferences
            // editor does not edit them.
            visitor.visit(factory.colorProperty("Breakeven Color", Color.BLACK));
            // darker() is applied twice for a deeper green than Color.GREEN.
            visitor.visit(factory.colorProperty("Positive Color", Color.GREEN.darker().darker()));
            visitor.visit(factory.colorProperty("Negative Color", Color.RED));
            
            // USD is the default display currency when nothing is loaded.
            String defaultCurrency = CurrencyCode.USD.getCode();
            
            // 33 is only the starting capacity; the Vector grows as needed. The choices are every
            // CurrencyCode in declaration order, and that order becomes the combo box's item
            // order.
            Vector quantities = new Vector(33);            
            CurrencyCode[] currencies = CurrencyCode.values();
			for (CurrencyCode quantity : currencies) {
				quantities.addElement(quantity.getCode());
			}
            visitor.visit(factory.stringProperty("dc", defaultCurrency, quantities.elements()));
            visitor.visit(factory.boolProperty("reset_currency_with_account", false));

            // If any step above throws, the error is reported and null is returned.
            namedProperties = propGroup.getModel();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Account Information - create initial properties");
        }

        return namedProperties;
    }

    /**
     * Returns the account information properties.
     * 
     * @return the properties.
     */
    public PropertyContainer getProperties() {
        return properties;
    }

    /**
     * Creates an XML representation of the account information settings.
     * 
     * @return an XML representation.
     */
    public XmlNode getSettingsXml() {
        XmlNode xmlToReturn = new XmlNode("account_information_settings");
        // Loads read this shape back: loadSettings applies the first child of the stored root.
        xmlToReturn.addChild(properties.getPropertyKind());
        return xmlToReturn;
    }

    /**
     * Loads default values for the account information properties.
     */
    public void loadDefaultSettings() {
        try {
        	// The defaults are stored without a wrapper (see saveDefaultSettings), so the cached
        	// root is applied directly, not its first child.
        	XmlNode defaultSettings = ServiceLocator.getInstance().getCachedResponse("account_information_default.xml");
        	
        	if (defaultSettings != null) {
        		properties.setPropertyKind(defaultSettings);
        	}
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Account Information - load default settings");
        }
    }

    /**
     * Saves the account information properties as the defaults.
     */
    public void saveDefaultSettings() {
        // Unlike the load methods, this is not wrapped in a try, so failures reach the caller.
        ServiceLocator.getInstance().sendCachedRequest("account_information_default.xml", properties.getPropertyKind());
    }

    /**
     * Loads values for the account information properties.
     * 
     * @param cvsName the name the settings are stored under.
     */
    public void loadSettings(String cvsName) {
        try {
        	XmlNode settings = ServiceLocator.getInstance().getCachedResponse(cvsName);
        	
        	if (settings != null) {
        		// Expects the wrapper written by getSettingsXml and applies its first child.
        		settings = (XmlNode) settings.getChildren().firstElement();
        		
        		if (settings != null) {
        			properties.setPropertyKind(settings);
        		}
        	}
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Account Information - load settings");
        }
    }

    /**
     * Saves values for the account information properties.
     * 
     * @param cvsName the name the settings are stored under.
     */
    public void saveSettings(String cvsName) {
        // Not wrapped in a try; failures reach the caller.
        ServiceLocator.getInstance().sendCachedRequest(cvsName, this.getSettingsXml());
    }

    /**
     * Saves the current values to XML.
     * 
     * @return the settings represented by this instance in XML
     *         format.
     */
    public XmlNode toXml() {
        // loadFromXml reads the first child back, so toXml and loadFromXml round-trip.
        XmlNode xml = new XmlNode("settings");

        try {
            if (properties != null) {
                xml.addChild(properties.getPropertyKind());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Account Information - save to XML");
        }

        return xml;
    }

    /**
     * Fills the properties from an XML representation.
     * 
     * @param xml
     *          the XML representing the settings.
     */
    public void loadFromXml(XmlNode xml) {
        if (xml == null) {
            return;
        }

        try {
        	XmlNode settings = (XmlNode) xml.getChildren().firstElement();
        	
        	if (settings != null) {
        		properties.setPropertyKind(settings);
        	}
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Account Information - load from XML");
        }
    }
    
    /**
     * Returns a color value. This method is a convenience method.
     * 
     * @param propertyName
     *          the name of the property.
     * @return the color value of the property or null if the specified property
     *         cannot be found or if the property is not a color.
     */
    public Color getColor(String propertyName) {
        Color colorToReturn = null;

        try {
            Property propToUse = properties.getProperty(propertyName);

            if (propToUse != null) {
                // A non-Color value throws ClassCastException here. It is reported and null is
                // returned, as the doc states.
                colorToReturn = (Color) propToUse.getValue();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AI - Settings - Get color");
        }

        return colorToReturn;
    }

    /**
     * Sets a color value. This method is a convenience method.
     * 
     * @param propertyName
     *          the name of the property.
     * @param colorToSet
     *          the color value.
     */
    public void setColor(String propertyName, Color colorToSet) {
        try {
            if (properties != null) {
                Property propToUse = properties.getProperty(propertyName);

                if (propToUse != null) {
                    propToUse.setValue(colorToSet);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AI - Settings - Set color");
        }
    }

    /**
     * Returns a copy of this object.
     * 
     * @return the copy.
     */
    @Override
    protected Object clone() {
        AccountInfoSettings settingsToReturn = new AccountInfoSettings();
        // Builds fresh defaults and then copies the values over. super.clone() is not called, so
        // the class does not need Cloneable.
        settingsToReturn.properties.copyFrom(this.properties);
        return settingsToReturn;
    }

    /**
     * Returns a boolean value.
     * 
     * @param propertyName the name of the property.
     * @return the value, or null if the property or its value is missing.
     */
    public Boolean getBoolean(String propertyName) {
        Property propToUse = properties.getProperty(propertyName);
        if (propToUse == null || propToUse.getValue() == null) {
            return null;
        }
        // The value must be a Boolean; any other type throws ClassCastException to the caller.
        return (Boolean) propToUse.getValue();
    }

    /**
     * Sets a boolean value.
     * 
     * @param propertyName the name of the property.
     * @param value the value.
     */
    public void setBoolean(String propertyName, Boolean value) {
        Property propToUse = properties.getProperty(propertyName);
        if (propToUse == null) {
            return;
        }       
        propToUse.setValue(value);
    }
    
    /**
     * Returns a value as a string.
     * 
     * @param propertyName the name of the property.
     * @return the value, or null if the property or its value is missing.
     */
    public String getString(String propertyName) {
        Property propToUse = properties.getProperty(propertyName);
        if (propToUse == null || propToUse.getValue() == null) {
            return null;
        }
        // Any value type is accepted and rendered through toString().
        return propToUse.getValue().toString();
    }

    /**
     * Sets a string value.
     * 
     * @param propertyName the name of the property.
     * @param value the value.
     */
    public void setString(String propertyName, String value) {
        Property propToUse = properties.getProperty(propertyName);
        if (propToUse == null) {
            return;
        }       
        propToUse.setValue(value);
    }
    
}
