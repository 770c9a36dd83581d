/*
 * Stores the tool pad's persistent options in a property group: transparency, font type and custom
 * size, position, orientation and presentation. Typed getters and setters read and write those
 * properties by name, convert orientation and presentation to and from fixed strings, and call
 * restart after a change. applyFrom and copy move all property values between instances, and
 * saveTo and loadFrom write and read them under an organized_primitives_toolbar XML node. Lookup
 * failures are reported through ErrorReporter and give fallback values instead of exceptions.
 */
package CVS.chart.toolbar.pad;

import CVS.TimedObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

import javax.swing.JComponent;

public class PadSettings extends TimedObject {

    /**
     * Null maps to null, which setProperty then ignores, so setting a null orientation leaves the
     * stored value unchanged.
     */
    private static String orientationToString(Orientation orientation) {
        if (orientation == null)
            return null;
        return orientation == Orientation.VERTICAL ? "vertical" : "horizontal";
    }

    private static String presentationToString(Presentation presentation) {
        if (presentation == null)
            return null;
        return presentation == Presentation.TEXT ? "presentation_text" : "presentation_icons";
    }

    /**
     * Only "vertical" gives VERTICAL; every other non-null string gives HORIZONTAL, and only null
     * yields null.
     */
    private static Orientation parseOrientation(String string) {
        if (string == null)
            return null;
        return "vertical".equals(string) ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    /**
     * Only "presentation_text" gives TEXT; every other non-null string gives ICONS.
     */
    private static Presentation parsePresentation(String string) {
        if (string == null)
            return null;
        return "presentation_text".equals(string) ? Presentation.TEXT : Presentation.ICONS;
    }

    /**
     * Built per instance at field initialization, so every PadSettings, copies included, starts
     * from the same defaults until applyFrom or loadFrom overwrites them.
     */
    private final PropertyGroup settings = createSettings();

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
        settings.release();
    }

    /**
     * Returns a copy of this settings object.
     */
    PadSettings copy() {
        PadSettings theCopy = new PadSettings();
        theCopy.applyFrom(this);
        return theCopy;
    }

    /**
     * Applies the given settings to this object. Returns true if the given settings were equal to this object
     * before the update.
     */
    public boolean applyFrom(PadSettings newSettings) {
        if (newSettings == null) return false;
        if (newSettings == this) return true;

        try {
            // Equality is taken before the copy, so the return value tells whether anything was
            // about to change; the copy happens either way.
            boolean result = equals(newSettings);
            getProperties().copyFrom(newSettings.getProperties());
            restart();
            return result;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Organized chart toolbar setting - update");
            return false;
        }
    }

    /**
     * The properties go in as a single child of a node with version attribute 1; loadFrom reads
     * the first child of the node with the same name back.
     */
    public void saveTo(XmlNode parent) {
        XmlNode node = new XmlNode("organized_primitives_toolbar");
        XmlNode propKind = getProperties().getPropertyKind();
        node.setAttribute("version", "1");
        node.addChild(propKind);
        parent.addChild(node);

    }

    public void loadFrom(XmlNode settings) {
        if (settings == null) return;
        XmlNode node = settings.getChild("organized_primitives_toolbar");

        if (node != null) {
            XmlNode propKind = (XmlNode)node.getChildren().firstElement();

            if (propKind != null) {
                getProperties().setPropertyKind(propKind);
            }
        }
        // restart runs even when the node is missing, leaving the current values in place.
        restart();
    }

    private PropertyGroup createSettings() {
        PropertyGroup node = new PropertyGroup();

        PropertyVisitor v = node.getChangeListener();
        PropertyFactory g = PropertyFactory.getInstance();
        // Transparency defaults to 90 within 0 to 100; the font type chooses between the chart's
        // info size and custom_font_size, which defaults to 12 within 9 to 36.
        v.visit(g.intProperty("transparency", 90, 0, 100));
        Vector fontTypeOptions = new Vector(2);
        fontTypeOptions.add("info_font_type");
        fontTypeOptions.add("custom_font_type");
        v.visit(g.stringProperty("font_type", "info_font_type", fontTypeOptions.elements()));
        v.visit(g.intProperty("custom_font_size", 12, 9, 36));
        v.visit(g.intProperty("x_pos", 20));
        v.visit(g.intProperty("y_pos", 20));
        Vector o = new Vector(2);
        o.add("horizontal");
        o.add("vertical");
        // Orientation and presentation offer exactly the two strings that the mapping helpers at
        // the top of the class produce; the defaults are vertical and text.
        v.visit(g.stringProperty("orientation", "vertical", o.elements()));
        Vector p = new Vector(2);
        p.add("presentation_icons");
        p.add("presentation_text");
        v.visit(g.stringProperty("presentation", "presentation_text", p.elements()));

        return node;
    }

    /**
     * Returns the property container that is used by this object.
     */
    private PropertyContainer getProperties() {
        return settings != null ? settings.getModel() : null;
    }

    /**
     * Returns the specified property.
     */
    public Property getProperty(String name) {
        PropertyContainer pc = getProperties();
        return pc != null ? pc.getProperty(name) : null;
    }

    /**
     * retrieves an int-value from the property list
     * @param name of the property
     * @return value of the given property. In case of errors -1 is returned.
     */
    private int getIntProperty(String name) {
        int result = -1;
        Property prop = getProperty(name);
        try {
            // A missing property leaves prop null, so the resulting NullPointerException is caught
            // here and -1 is returned.
            result = (Integer) prop.getValue();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Get int prop " + name + " value");
        }

        return result;
    }

    /**
     * retrieves a String value from the property list
     * @param name of the property
     * @return value of the given property. In case of errors ""(empty String) is
     * returned.
     */
    private String getStringProperty(String name) {
        String result = "";
        Property prop = getProperty(name);
        try {
            result = (String) prop.getValue();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Get boolean " + name + " prop value");
        }
        return result;
    }

    /**
     * A null name or value, or a name with no property, changes nothing and skips restart.
     */
    private void setProperty(String name, Object value) {
        if (value == null || name == null) return;
        Property prop = getProperty(name);

        if (prop != null) {
            prop.setValue(value);
            restart();
        }
    }

    int getX() {
        return getIntProperty("x_pos");
    }

    int getY() {
        return getIntProperty("y_pos");
    }

    void setPosition(int x, int y) {
        setProperty("x_pos", x);
        setProperty("y_pos", y);
    }

    int getTransparency() {
        return getIntProperty("transparency");
    }

    void setTransparency(int transparency) {
        setProperty("transparency", transparency);
    }

    boolean isCustomFontType() {
        return "custom_font_type".equals(getStringProperty("font_type"));
    }

    int getFontSize() {
        return getIntProperty("custom_font_size");
    }

    /**
     * The editor is the property's own component, and the dialog never copies the spinner's value
     * into the settings itself.
     */
    JComponent getFontSizeEditor() {
        return getProperty("custom_font_size").getOrCreateComponent();
    }

    void setCustomFontType(boolean custom) {
        setProperty("font_type", custom ? "custom_font_type" : "info_font_type");
    }

    void setOrientation(Orientation o) {
        setProperty("orientation", orientationToString(o));
        restart();
    }

    void setPresentation(Presentation p) {
        setProperty("presentation", presentationToString(p));
        restart();
    }

    Orientation getOrientation() {
        return parseOrientation(getStringProperty("orientation"));
    }

    Presentation getPresentation() {
        return parsePresentation(getStringProperty("presentation"));
    }
}
