/*
 * Stores the floating toolbar settings as five named properties: button size and orientation kept
 * as strings, and transparency and x and y position kept as integers. The typed setters turn enums
 * into strings with sizeToString and orientationToString, the getters parse them back, and unknown
 * text reads back as null. Each setter, readXml and updateFrom calls restart. equals compares the
 * property values by name, which lets updateFrom report whether a copy changed anything. XML
 * persistence wraps the property tree in a "floating_primitives_toolbar" node.
 */
package CVS.charts.toolbar;

import CVS.TimedObject;
import CVS.charts.toolbar.model.ToolbarButtonSize;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.ComponentsV2.Orientation;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

/**
 * Container for floating toolbar settings.
 */
public class ToolbarSettings extends TimedObject implements Cloneable {
    
    private final PropertyContainer store;
    
    public ToolbarSettings() {
        store = createStore();
    }

    /**
     * null or unknown sizes become "", which parseSize turns back into null.
     */
    public static String sizeToString(ToolbarButtonSize buttonSize) {
        if (buttonSize == ToolbarButtonSize.SMALL) {
            return "small";
        } else if (buttonSize == ToolbarButtonSize.BIG) {
            return "big";
        }
        return "";
    }

    public static String orientationToString(Orientation orientation) {
        if (orientation == Orientation.VERTICAL) {
            return "vertical";
        } else if (orientation == Orientation.HORIZONTAL) {
            return "horizontal";
        }
        return "";
    }

    /**
     * str must not be null; the getters pass "" when the stored value is null.
     */
    public static ToolbarButtonSize parseSize(String str) {
        if (str.equals("small")) {
            return ToolbarButtonSize.SMALL;
        }
        if (str.equals("big")) {
            return ToolbarButtonSize.BIG;
        }
        return null;
    }

    public static Orientation parseOrientation(String str) {
        if (str.equals("vertical")) {
            return Orientation.VERTICAL;
        }
        if (str.equals("horizontal")) {
            return Orientation.HORIZONTAL;
        }
        return null;
    }

    @Override
    public void release() {
        // A second release is ignored.
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    /**
     * Returns a copy of these settings.
     */
    public ToolbarSettings copy() {
        ToolbarSettings dto = new ToolbarSettings();
        dto.updateFrom(this);

        return dto;
    }

    /**
     * Copies the values of the given settings.
     * Returns whether both were equal before copying.
     */
    public boolean updateFrom(ToolbarSettings target) {
        if (target == null) {
            return false;
        } else if (target == this) {
            return true;
        }

        try {
            boolean result = equals(target);

            store.copyFrom(target.store);
            restart();

            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ChartToolsToolbarSettings.update() - ");
        }

        return false;
    }

    private PropertyContainer createStore() {
        PropertyGroup result = new PropertyGroup();
        PropertyVisitor root = result.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Defaults are a small button size, horizontal orientation, transparency 90 limited to the
        // range 0 to 255, and position (20, 20); these names are the keys every accessor uses.
        root.visit(factory.stringProperty("button size", "small"));
        root.visit(factory.stringProperty("orientation", "horizontal"));
        root.visit(factory.intProperty("transparency", 90, 0, 255));
        root.visit(factory.intProperty("x position", 20));
        root.visit(factory.intProperty("y position", 20));

        return result.getModel();
    }

    /**
     * @param rootXml XmlNode where the floating toolbar is saved.
     * Save floating toolbar properties in xml.
     */
    public void writeXml(XmlNode rootXml) {
        XmlNode xml = new XmlNode("floating_primitives_toolbar");
        XmlNode property = store.getPropertyKind();
        // The version attribute marks the current format; ChartToolsSettings treats a node without
        // it as legacy.
        xml.setAttribute("version", "1");
        xml.addChild(property);
        rootXml.addChild(xml);
    }

    /**
     * @param rootXml XmlNode where the floating toolbar is saved.
     * Load floating toolbar properties from xml.
     */
    public void readXml(XmlNode rootXml) {
        // Only the first child of the node is read; when the node is missing the current values
        // stay, and restart runs either way.
        XmlNode pool = rootXml.getChild("floating_primitives_toolbar");

        if (pool != null) {
            Vector children = pool.getChildren();

            if (children != null) {
                XmlNode xml = (XmlNode) children.firstElement();
                if (xml != null) {
                    store.setPropertyKind(xml);
                }
            }
        }

        restart();
    }

    public void setButtonSize(ToolbarButtonSize buttonSize) {
        String strValue = sizeToString(buttonSize);
        this.store.getProperty("button size").setValue(strValue);
        restart();
    }

    public void setOrientation(Orientation orientation) {
        String strValue = orientationToString(orientation);
        this.store.getProperty("orientation").setValue(strValue);
        restart();
    }

    public void setTransparency(int opacity) {
        this.store.getProperty("transparency").setValue(Integer.valueOf(opacity));
        restart();
    }

    public void setPosition(int x, int y) {
        this.store.getProperty("x position").setValue(Integer.valueOf(x));
        this.store.getProperty("y position").setValue(Integer.valueOf(y));
        restart();
    }

    public int getPositionX() {
        // The cast assumes the stored value is an Integer.
        return (Integer) store.getProperty("x position").getValue();
    }

    public int getPositionY() {
        return (Integer) store.getProperty("y position").getValue();
    }

    public ToolbarButtonSize getButtonSize() {
        Object value = store.getProperty("button size").getValue();
        // A missing value is parsed as "" and so gives null.
        return parseSize(value != null ? value.toString() : "");
    }

    public Orientation getOrientation() {
        Object value = store.getProperty("orientation").getValue();
        return parseOrientation(value != null ? value.toString() : "");
    }

    public int getTransparency() {
        return (Integer) store.getProperty("transparency").getValue();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        }

        ToolbarSettings dto = (ToolbarSettings) other;
        PropertyContainer otherStore = dto.store;

        // Walks this store's properties and looks each one up by name in the other store.
        ObjectListView properties = store.getModel();
        for (int i = 0; i < properties.size(); i++) {
            Property property = (Property) properties.get(i);
            Object value = otherStore.getProperty(property.getName()).getValue();
            if (!Objects.equals(property.getValue(), value)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return (store != null ? store.hashCode() : 0);
    }

    @Override
    public Object clone() {
        // Returns a new instance built through copy.
        return copy();
    }
    
}
