/*
 * Keeps the chart options in a PropertyGroup of named properties: an active flag, four colors, and
 * the data type shown for puts and for calls. Every accessor looks its property up by name in the
 * group's model and reports any exception instead of throwing, so getters fall back to false or
 * null on failure. The color names must match ColorKey labels and the data type strings must match
 * DataType labels, since lookups and conversions go through those labels. The whole group is read
 * from and written to XML through the model's setPropertyKind and getPropertyKind.
 */
package CVS.chart2;

import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Vector;

/**
 * ChartSettings
 *
 * Stores options chart panel settings such as colors, displayed
 * data types, etc.
 */
public class ChartSettings extends LifecycleObject {
    private PropertyGroup settings;

    /**
     * Creates a new instance of this class.
     */
    public ChartSettings() {
        settings = new PropertyGroup();
        // Each property is registered by passing it to the visitor returned by the group's
        // getChangeListener.
        PropertyVisitor visitor = settings.getChangeListener();

        PropertyFactory factory = PropertyFactory.getInstance();

        visitor.visit(factory.boolProperty("Active", false));
        visitor.visit(factory.colorProperty("Bg Color", Color.WHITE));
        visitor.visit(factory.colorProperty("Fg Color", Color.BLACK));
        visitor.visit(factory.colorProperty("Puts Color", new Color(120, 60, 60)));
        visitor.visit(factory.colorProperty("Calls Color", new Color(60, 120, 60)));

        // These choices must equal the DataType labels exactly, because getPutsDataType and
        // getCallsDataType convert a stored string back with DataType.fromLabel, which gives null
        // for anything else.
        Vector dataTypes = new Vector(8);
        dataTypes.add("Volume");
        dataTypes.add("Price");
        dataTypes.add("Volatility");
        dataTypes.add("Delta");
        dataTypes.add("Gamma");
        dataTypes.add("Vega");
        dataTypes.add("Theta");
        dataTypes.add("Rho");

        // elements() is called once per property because an Enumeration can be walked only once.
        visitor.visit(factory.stringProperty("Puts Data", "Volume", dataTypes.elements()));
        visitor.visit(factory.stringProperty("Calls Data", "Volume", dataTypes.elements()));
    }

    /**
     * Releases the underlying property group.
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        
        settings.release();

        super.release();
    }

    public void loadSettings(XmlNode node) {
        // A null node leaves the current values, defaults included, untouched.
        if (node == null) {
            return;
        }
        try {
            PropertyContainer modelManager = settings.getModel();
            modelManager.setPropertyKind(node);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - load chart settings from XML");
        }
    }

    public XmlNode saveSettings() {
        XmlNode node = null;
        try {
            PropertyContainer modelManager = settings.getModel();
            node = modelManager.getPropertyKind();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - save chart settings to XML");
        }
        // Returns null when the model fails to produce the node.
        return node;
    }

    public boolean isActive() {
        boolean value = false;
        try {
            PropertyContainer modelManager = settings.getModel();
            Property property = modelManager.getProperty("Active");
            if (property != null) {
                Object object = property.getValue();
                // Only a value equal to Boolean.TRUE counts as active; a missing property, a null
                // value or any other value reads as inactive.
                if (object != null && object.equals(Boolean.TRUE)) {
                    value = true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - are charts active?");
        }
        return value;
    }

    public void setActive(boolean flag) {
        try {
            Boolean value = flag ? Boolean.TRUE : Boolean.FALSE;
            PropertyContainer modelManager = settings.getModel();
            Property property = modelManager.getProperty("Active");
            if (property != null) {
                property.setValue(value);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - set charts active");
        }
    }

    public Color getColor(ColorKey key) {
        Color color = null;
        try {
            if (key != null) {
                String value = key.getLabel();
                PropertyContainer modelManager = settings.getModel();
                Property property = modelManager.getProperty(value);
                // If the lookup gives no property, dereferencing it throws; the exception is
                // reported and null is returned.
                Object object = property.getValue();
                // A value that is not a Color also yields null.
                if (object != null && object instanceof Color) {
                    color = (Color) object;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - get color");
        }
        return color;
    }

    public void setColor(ColorKey key, Color color) {
        try {
            // A null key or color is ignored, so the stored color is kept.
            if (key != null && color != null) {
                String value = key.getLabel();
                PropertyContainer modelManager = settings.getModel();
                Property property = modelManager.getProperty(value);
                property.setValue(color);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - set color");
        }
    }

    public DataType getPutsDataType() {
        DataType value = null;
        try {
            PropertyContainer modelManager = settings.getModel();
            Property property = modelManager.getProperty("Puts Data");
            Object object = property.getValue();
            if (object != null) {
                // A stored string that matches no DataType label gives null, as does a null value.
                value = DataType.fromLabel(object.toString());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - get puts data type");
        }
        return value;
    }

    public void setPutsDataType(DataType dataType) {
        try {
            // A null data type is ignored, so the stored label is kept.
            if (dataType != null) {
                String value = dataType.getLabel();
                PropertyContainer modelManager = settings.getModel();
                Property property = modelManager.getProperty("Puts Data");
                property.setValue(value);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - set puts data type");
        }
    }

    public DataType getCallsDataType() {
        DataType value = null;
        try {
            PropertyContainer modelManager = settings.getModel();
            Property property = modelManager.getProperty("Calls Data");
            Object object = property.getValue();
            if (object != null) {
                // Same conversion as for puts; ChartPane passes the result straight to the calls
                // pane.
                value = DataType.fromLabel(object.toString());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - get calls data type");
        }
        return value;
    }

    public void setCallsDataType(DataType dataType) {
        try {
            if (dataType != null) {
                String value = dataType.getLabel();
                PropertyContainer modelManager = settings.getModel();
                Property property = modelManager.getProperty("Calls Data");
                property.setValue(value);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - set calls data type");
        }
    }

}
