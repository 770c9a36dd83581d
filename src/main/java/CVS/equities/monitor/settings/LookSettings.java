/*
 * Holds the monitor's look as a property group: a bounded font size and named colors for
 * background, foreground, row backgrounds, grid, accents, and bid and ask. Defaults come from
 * initDefaults, update and clone copy the whole property model, and the XML methods wrap the model
 * in a "look" node. LookPanel edits these properties, and SettingsPanel applies theme colors to
 * them. The update, XML and font-size methods report failures to ErrorReporter instead of
 * throwing.
 */
package CVS.equities.monitor.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

import javax.swing.JComponent;

public class LookSettings extends LifecycleObject {
    public static final Color accentColor = new Color(36, 70, 110);
    public static final Color gridColor = new Color(230, 230, 230);
    public static final Color lightAccentColor = new Color(30, 61, 115);
    public static final Color gainColor = new Color(0, 164, 52);

    private final PropertyGroup settings = new PropertyGroup();

    public LookSettings() {
        PropertyVisitor visitor = this.settings.getChangeListener();
        initDefaults(visitor);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        this.settings.release();
        super.release();
    }

    private void initDefaults(PropertyVisitor visitor) {
        PropertyFactory factory = PropertyFactory.getInstance();
        // Font size defaults to the size the factory resolves and is bounded to 9 through 36, the
        // same bounds setFontSize uses.
        visitor.visit(factory.intProperty("fontSize", FontFactory.getInstance().resolveDefaultSize(), 9, 36));
        visitor.visit(factory.colorProperty("background", Color.WHITE));
        visitor.visit(factory.colorProperty("foreground", Color.BLACK));
        visitor.visit(factory.colorProperty("table odd bg", Color.WHITE));
        visitor.visit(factory.colorProperty("table even bg", Color.WHITE));
        visitor.visit(factory.colorProperty("grid", gridColor));
        visitor.visit(factory.colorProperty("background accent color", accentColor));
        visitor.visit(factory.colorProperty("background light accent color", lightAccentColor));
        visitor.visit(factory.colorProperty("table bid", Color.BLACK));
        visitor.visit(factory.colorProperty("table ask", Color.BLACK));
    }

    public void update(LookSettings other) {
        // A null or identical source is ignored.
        if (other == null || other == this) return;
        
        try {
            this.settings.getModel().copyFrom(other.settings.getModel());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "LookSettings.update()");
        }
    }

    @Override
    public Object clone() {
        // A fresh instance starts from the defaults and then takes every value from this one
        // through update.
        LookSettings copy = new LookSettings();
        copy.update(this);
        return copy;
    }

    public void loadFromXML(XmlNode node) {
        try {
            XmlNode lookNode = node.getChild("look");
            if (lookNode == null) return;

            // only version 1.0 (or unversioned) data without a "properties" node is read
            String version = lookNode.getAttribute("version");
            if (version != null && !version.equals("1.0")) return;

            // Data with a "properties" child is skipped entirely, and the current values stay.
            if (lookNode.getChild("properties") != null) return;

            XmlNode containerNode = lookNode.getChild("container");
            // Without a container node, the defaults stay in place.
            if (containerNode != null) {
                PropertyContainer container = this.settings.getModel();
                if (container != null) {
                    container.setPropertyKind(containerNode);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "LookSettings.loadFromXML()");
        }
    }

    public void saveToXML(XmlNode node) {
        try {
            PropertyContainer container = this.settings.getModel();
            XmlNode containerNode = container.getPropertyKind();
            
            // No version attribute is written, so saved data counts as unversioned and passes the
            // version check in loadFromXML.
            XmlNode lookNode = new XmlNode("look");
            lookNode.addChild(containerNode);
            node.addChild(lookNode);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "LookSettings.saveToXML()");
        }
    }

    public int getFontSize() {
        // Returns 0 when the property is missing or its value cannot be read as an Integer; in the
        // second case the error goes to ErrorReporter.
        int size = 0;
        try {
            Property property = this.settings.getModel().getProperty("fontSize");
            if (property != null) {
                size = (Integer) property.getValue();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "LookSettings.getFontSize()");
        }
        return size;
    }

    public void setFontSize(int size) {
        try {
            // Replaces the stored property with a new one built with the same 9 to 36 bounds as
            // the default, instead of changing the existing property's value.
            Property property = PropertyFactory.getInstance().intProperty("fontSize", size, 9, 36);
            if (property != null) {
                this.settings.getModel().setProperty("fontSize", property);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "LookSettings.setFontSize()");
        }
    }

    public PropertyContainer getSettings() {
        return this.settings.getModel();
    }

    public Color getColor(String name) {
        // Returns null for an unknown name; a value that is not a Color fails the cast.
        Color color = null;
        Property property = this.settings.getModel().getProperty(name);
        if (property != null) {
            color = (Color) property.getValue();
        }
        return color;
    }

    public JComponent getComponent(String name) {
        Property property = this.settings.getModel().getProperty(name);
        if (property != null) {
            // LookPanel places the component returned here as the editor for the named property.
            return property.getOrCreateComponent();
        }
        return null;
    }
}
