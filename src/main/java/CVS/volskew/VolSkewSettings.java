/*
 * Keeps the skew chart settings as named, typed properties in a PropertyGroup and exposes the
 * group's model container through getSettings. The constructor creates each property with its
 * default value and registers it through the group's change-listener visitor. Values are read by
 * name with getColor and getBoolean. Copying goes through XML: getStore writes a container to an
 * XmlNode and setStore loads one, so copyFrom and clone transfer values while each instance keeps
 * its own properties.
 */
package CVS.volskew;

import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.xml.XmlNode;

import java.awt.Color;

public class VolSkewSettings {

    private PropertyContainer settingsSet;
    private PropertyGroup settingsManager;

    public VolSkewSettings() {

        settingsManager = new PropertyGroup();

        // Every property is handed to this visitor right after it is created; the names are the
        // lookup keys used by VolSkewPanel and must match its strings exactly.
        PropertyVisitor iManager = settingsManager.getChangeListener();
        PropertyFactory iFactory = PropertyFactory.getInstance();
        Property iTempProperty = null;

        iTempProperty = iFactory.intProperty("Slide-show Rate", 1, 1, 60);
        iManager.visit(iTempProperty);
        // The last argument 60 * 60 evaluates to 3600.
        iTempProperty = iFactory
                .intProperty("Snapshot Rate", 60, 1, 60 * 60);
        iManager.visit(iTempProperty);
        // The last argument 60 * 60 * 200 evaluates to 720000.
        iTempProperty = iFactory.intProperty("Number of maximum saved snapshots", 500,
                1, 60 * 60 * 200);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.intProperty("Number of days to retain data", 1, 1, 15);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.boolProperty("Take snapshots of options data", false);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.colorProperty("Background", Color.white);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.colorProperty("Foreground", Color.black);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.colorProperty("Call Implied Chart Color", new Color(27, 67, 133));
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.colorProperty("Call Defined Chart Color", new Color(0, 136, 20));
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.colorProperty("Put Implied Chart Color", new Color(210, 10, 4));
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.colorProperty("Put Defined Chart Color", new Color(121, 0, 85));
        iManager.visit(iTempProperty);

        // These four boolean names are the checkbox ids and the commands handled by
        // VolSkewPanel.onCommand.
        iTempProperty = iFactory.boolProperty("Show Implied Call Volatility", true);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.boolProperty("Show Defined Call Volatility", false);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.boolProperty("Show Implied Put Volatility", true);
        iManager.visit(iTempProperty);
        iTempProperty = iFactory.boolProperty("Show Defined Put Volatility", false);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.boolProperty("Autoresize", true);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.intProperty("Number of volatility digits representation",
                4, 0, 6);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.priceProperty("Absolute Min Limit", '2', 0.1, 0.);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.priceProperty("Absolute Max Limit", '2', 0.1, 0.);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.priceProperty("Relative Min Limit", '2', 0.1, 0.);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.priceProperty("Relative Max Limit", '2', 0.1, 0.);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.intProperty("Min strike delta units", 0);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.intProperty("Max strike delta units", 0);
        iManager.visit(iTempProperty);

        iTempProperty = iFactory.doubleProperty("Wheel increment value on user volatilities",
                0.01, 0.0001, 0.1);
        iManager.visit(iTempProperty);

        // Read only after every property has been registered.
        settingsSet = settingsManager.getModel();

    }

    public void release() {
        settingsManager.release();
    }

    public PropertyContainer getSettings() {
        return settingsSet;
    }

    /**
     * Any Throwable from the lookup or the Color cast is printed to standard error and null is
     * returned.
     */
    public Color getColor(String aName) {
        Color iColor = null;
        try {
            iColor = (Color) settingsSet.getProperty(aName).getValue();
        } catch (Throwable aT) {
            System.err.println(aT.getLocalizedMessage());
        }
        return iColor;
    }

    /**
     * Same as getColor, but a failed lookup or cast returns false.
     */
    public boolean getBoolean(String aBoolProperty) {
        boolean iBool = false;
        try {
            iBool = ((Boolean) settingsSet.getProperty(aBoolProperty).getValue()).booleanValue();
        } catch (Throwable aT) {
            System.err.println(aT.getLocalizedMessage());
        }
        return iBool;
    }

    /**
     * Loads property values from the given XmlNode into this container.
     */
    public void setStore(XmlNode aNode) {
        settingsSet.setPropertyKind(aNode);
    }

    public XmlNode getStore() {
        return settingsSet.getPropertyKind();
    }

    /**
     * Copies values by writing the other instance to XML and loading that XML here, so no property
     * objects are shared.
     */
    public void copyFrom(VolSkewSettings ec2) {
        setStore(ec2.getStore());
    }

    /**
     * Does not call super.clone: it builds a fresh instance with default values, then overwrites
     * them with this instance's stored values.
     */
    @Override
	public Object clone() {
        VolSkewSettings iClone = new VolSkewSettings();
        iClone.copyFrom(this);
        return iClone;
    }

}
