/*
 * Holds the visualizer's user settings in a PropertyContainer built from a PropertyGroup: a
 * Visualization choice among three mode names, six colors and an autostart flag. The color and
 * flag fields only supply initial property values, and later reads go through getColor, getValue
 * and getVisualizationMode on the container. Settings move to and from XML through
 * ServiceLocator's cache, under either a caller-given name or the fixed default file. Read
 * failures are reported rather than thrown.
 */
package CVS.spectrum;

import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.util.Hashtable;

public class VisualSettings {
    private PropertyContainer settings;
    private Color backgroundColor = new Color(0, 0, 51);
    private Color bar1Color;
    private Color bar2Color;
    private Color bar3Color;
    private Color bar4Color;
    private Color waveColor;
    private final Hashtable visualizationModes;
    private boolean autostart;

    public VisualSettings() {
        this.bar1Color = new Color(0, 51, 204);
        this.bar2Color = new Color(0, 102, 255);
        this.bar3Color = new Color(0, 153, 255);
        this.bar4Color = new Color(102, 204, 255);
        this.waveColor = new Color(102, 204, 255);
        this.autostart = true;
        PropertyGroup group = new PropertyGroup();
        PropertyVisitor visitor = group.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();
        // Maps the Visualization choices to the mode numbers SpectrumPanel uses: 0 for waveform, 1
        // for spectrum and 2 for off.
        this.visualizationModes = new Hashtable();
        this.visualizationModes.put("Wave Form", 0);
        this.visualizationModes.put("Spectrum Analyzer", 1);
        this.visualizationModes.put("Off", 2);
        // The choice defaults to Spectrum Analyzer and is offered with the table's keys as its
        // options.
        visitor.visit(factory.stringProperty("Visualization", "Spectrum Analyzer", this.visualizationModes.keys()));
        visitor.visit(factory.colorProperty("Spectrum Analyzer background", this.backgroundColor));
        visitor.visit(factory.colorProperty("Spectrum Analyzer bar color 1", this.bar1Color));
        visitor.visit(factory.colorProperty("Spectrum Analyzer bar color 2", this.bar2Color));
        visitor.visit(factory.colorProperty("Spectrum Analyzer bar color 3", this.bar3Color));
        visitor.visit(factory.colorProperty("Spectrum Analyzer bar color 4", this.bar4Color));
        visitor.visit(factory.colorProperty("Wave color", this.waveColor));
        visitor.visit(factory.boolProperty("Autostart Player", this.autostart));
        this.settings = group.getModel();
    }

    @Override
    public Object clone() {
        // A new instance gets fresh defaults and then takes this instance's values through
        // copyFrom, so the clone has its own container.
        VisualSettings copy = new VisualSettings();
        copy.settings.copyFrom(this.settings);
        return copy;
    }

    public XmlNode toElement() {
        // The container's XML goes under a futures_line_settings root, and loadElement reads it
        // back from the root's first child.
        XmlNode element = new XmlNode("futures_line_settings");
        element.addChild(this.settings.getPropertyKind());
        return element;
    }

    public void saveToFile(String name) {
        ServiceLocator.getInstance().sendCachedRequest(name, this.toElement());
    }

    public void loadDefault() {
        try {
            XmlNode element = ServiceLocator.getInstance().getCachedResponse("futures_line_settings_default.xml");
            // The default file's root is applied directly, matching what saveDefault stores, and a
            // missing file keeps the current values.
            if (element != null) {
                this.settings.setPropertyKind(element);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, VisualSettings.class);
        }
    }

    public void loadFromFile(String name) {
        try {
            XmlNode element = ServiceLocator.getInstance().getCachedResponse(name);
            if (element != null) {
                // Only a file whose root has a container child is applied; any other file leaves
                // the settings unchanged.
                XmlNode container = element.getChild("container");
                if (container != null) {
                    this.settings.setPropertyKind(container);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, VisualSettings.class);
        }
    }

    public void loadElement(XmlNode element) {
        if (element == null) {
            return;
        }

        // Takes the root's first child, so it accepts toElement's output. A null or childless
        // element changes nothing.
        XmlNode child = element.getChildren().isEmpty() ? null : (XmlNode) element.getChildren().firstElement();
        if (child != null) {
            this.settings.setPropertyKind(child);
        }
    }

    public void saveDefault() {
        ServiceLocator.getInstance().saveToCache("futures_line_settings_default.xml", true, this.settings.getPropertyKind());
    }

    public PropertyContainer getSettings() {
        return this.settings;
    }

    public Color getColor(String name) {
        try {
            // Any failure, such as a value that is not a Color, prints its message and yields
            // null.
            return (Color) this.settings.getProperty(name).getValue();
        } catch (Throwable ex) {
            System.err.println(ex.getLocalizedMessage());
            return null;
        }
    }

    public Object getValue(String name) {
        try {
            return this.settings.getProperty(name).getValue();
        } catch (Throwable ex) {
            System.err.println(ex.getLocalizedMessage());
            return null;
        }
    }

    public int getVisualizationMode(String name) {
        if (name != null) {
            try {
                Object value = this.settings.getProperty(name).getValue();
                // Looks up the stored choice's mode number: for example, Visualization set to
                // Spectrum Analyzer gives 1. A value not in the table unboxes null and throws
                // NullPointerException, which becomes -1.
                return (Integer) this.visualizationModes.get(value);
            } catch (NullPointerException ex) {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
