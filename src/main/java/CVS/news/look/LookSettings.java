/*
 * Holds the look preferences for news cards as a group of named, typed properties plus a separate
 * DetailsSettings object, and reads, writes, copies and persists them. The constructor registers
 * the default properties through the group's change listener. The typed getters look a property up
 * by key and cast its value, falling back to null, 0 or true when the key is missing or the lookup
 * fails. copyFrom and clone move values between instances, while loadFromXML and saveToXML
 * round-trip a "look" node tagged version 1.0 that carries the property node and the details. Most
 * methods that touch the property model catch Throwable and pass it to ErrorReporter instead of
 * propagating it.
 */
package CVS.news.look;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.LifecycleObject;
import CVS.ComponentsV2.font.FontSettings;
import CVS.news.print.Colors;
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

    /**
     * The font settings built on this object; getPreview hands it to the font editor and to the
     * preview's effective-font calculation.
     */
    private PreviewSettings preview;
    private final DetailsSettings detailsSettings;
    private final PropertyGroup properties;

    public LookSettings() {
        detailsSettings = new DetailsSettings();
        properties = new PropertyGroup();
        // The group's change listener serves as the visitor that registers each default property,
        // so the property set is filled before PreviewSettings receives this object.
        initProperties(properties.getChangeListener());
        preview = new PreviewSettings(this);
    }

    @Override
    public void release() {
        // Returns early once the object is released, so a second release call does not release the
        // properties or the details again.
        if (super.isReleased2()) {
            return;
        }

        properties.release();
        detailsSettings.release();
        super.release();
    }

    private void initProperties(PropertyVisitor visitor) {
        // Each visit registers one property with its default value; int properties also carry
        // bounds (font size 9 to 36, insets 0 to 15 with default 6). Because all visits share one
        // try, a failure is reported and the properties after it are not registered.
        try {
            final PropertyFactory pf = PropertyFactory.getInstance();
            visitor.visit(pf.colorProperty("bg", Color.WHITE));
            visitor.visit(pf.colorProperty("fg", Color.BLACK));
            visitor.visit(pf.colorProperty("odd_row_bg", Color.WHITE));
            visitor.visit(pf.colorProperty("odd_row_fg", Color.BLACK));
            visitor.visit(pf.colorProperty("even_row_bg", Color.WHITE));
            visitor.visit(pf.colorProperty("even_row_fg", Color.BLACK));
            visitor.visit(pf.colorProperty("header_bg", Colors.NAVY));
            visitor.visit(pf.colorProperty("header_fg", Color.WHITE));
            visitor.visit(pf.colorProperty("hot_story_accent", Colors.CORAL));
            visitor.visit(pf.colorProperty("hot_story_fg", Color.BLACK));
            visitor.visit(pf.colorProperty("grid_Color", Colors.SILVER_GREY));
            visitor.visit(pf.boolProperty("fontBold", false));
            visitor.visit(pf.boolProperty("overrideFontSize", true));
            visitor.visit(pf.intProperty("fontSize", FontFactory.getInstance().resolveDefaultSize(), 9, 36));

            visitor.visit(pf.boolProperty("overrideFontFamily", false));
            // Both font family entries offer the family names from FontFactory's enumeration as
            // their choices.
            visitor.visit(pf.stringProperty("fontFamily", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
            visitor.visit(pf.intProperty("insets", 6, 0, 15));
            visitor.visit(pf.colorProperty("details_bg", Color.WHITE));
            visitor.visit(pf.colorProperty("details_fg", Color.BLACK));
            visitor.visit(pf.boolProperty("layout_adaptive", true));
            visitor.visit(pf.stringProperty("news body font editor", FontFamily.FAMILY_COURIER_NEW.toString(), FontFactory.getFamilyNameEnumeration()));
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - build the properties set");
        }
    }


    public void setProperty(final String key, final Object value) {
        // A null key, or a key with no registered property, is ignored without error.
        if( key == null )
            return;

        final Property prop = properties.getModel().getProperty(key);
        if (prop == null)
            return;

        prop.setValue(value);
    }

    Object getProperty(final String key) {
        // Returns null both for an unknown key and for a property whose value is null.
        if( key == null )
            return null;

        final Property prop = properties.getModel().getProperty(key);
        return prop == null ? null : prop.getValue();
    }


    public void copyFrom(final LookSettings look) {
        // Copying from null or from itself does nothing; otherwise the property values are copied
        // first, then the details settings, and any failure is reported.
        if(look == null || look == this )
            return;

        try {
            properties.getModel().copyFrom(look.properties.getModel());
            detailsSettings.copyFrom(look.getDetailsSettings());
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - update the look settings");
        }
    }

    @Override
    public Object clone() {
        // The new instance starts with its constructor defaults, and copyFrom then overwrites them
        // with this object's values and details.
        final LookSettings l = new LookSettings();
        l.copyFrom(this);

        return l;
    }

    public void loadFromXML(final XmlNode parent) {
        try {
            final XmlNode lookNode = parent.getChild("look");
            // Without a look child, the current values stay as they are.
            if(lookNode == null)
                return;

            final String version = lookNode.getAttribute("version");
            // Property values load only for a missing version or "1.0"; any other version skips
            // them, though the details below are still read from the look node.
            if(version == null || version.equals("1.0")) {
                final XmlNode pkindNode = lookNode.getChild("properties");
                // without a properties node the values are read from the container node
                if(pkindNode == null) {
                    final XmlNode containerNode = lookNode.getChild("container");
                    if(containerNode != null) {
                        final PropertyContainer props = properties.getModel();
                        if(props != null)
                            props.setPropertyKind(containerNode);
                    }
                }
            }

            // Runs for every version, after the property values.
            detailsSettings.loadFromXml(lookNode);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - load the look settings from XML");
        }
    }


    public void saveToXML(final XmlNode parent) {
        try {
            // The look node is tagged version 1.0 so that loadFromXML accepts it when reading it
            // back.
            final XmlNode pkindNode = properties.getModel().getPropertyKind();
            final XmlNode lookNode = new XmlNode("look");
            lookNode.setAttribute("version", "1.0");
            lookNode.addChild(pkindNode);
            detailsSettings.saveToXml(lookNode);
            parent.addChild(lookNode);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - save the look settings to XML");
        }
    }


    /**
     * Returns null for an unknown key. For a property whose value is not a Color, such as insets,
     * the cast throws; the error is reported and null is returned.
     */
    public Color getColor(final String key) {
        Color c = null;
        try {
            final Property prop = properties.getModel().getProperty(key);
            if( prop != null )
                c = (Color) prop.getValue();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - get color for: "+key);
        }
        return c;
    }


    public JComponent getEditor(final String key) {
        // Asks the property for its editing component through getOrCreateComponent, and returns
        // null for an unknown key or on failure.
        JComponent component = null;
        try {
            final Property prop = properties.getModel().getProperty(key);
            if( prop != null )
                component = prop.getOrCreateComponent();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - get editor for: "+key);
        }
        return component;
    }


    public DetailsSettings getDetailsSettings() {
        return detailsSettings;
    }


    public int getFontSize() {
        // Yields 0 when the fontSize property is missing or reading it fails.
        int fsize = 0;
        try {
            final Property prop = properties.getModel().getProperty("fontSize");
            if( prop != null )
                fsize = (Integer) prop.getValue();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "News V2 - get font size for: fontSize");
        }
        return fsize;
    }

    public int getInsetsSize() {
        // Yields 0 when the insets property is missing or reading it fails.
        int inset = 0;
        try {
            final Property prop = properties.getModel().getProperty("insets");
            if( prop != null )
                inset = (Integer) prop.getValue();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "LookSettings.getInsetsSizeProperty() - ");
        }
        return inset;
    }

    public void setFontSize(int fsize) {
        // Rather than setting a value on the existing property, this builds a fresh fontSize
        // property with the same 9 to 36 bounds and stores it under the key in place of the old
        // one.
        try {
            final Property prop = PropertyFactory.getInstance().intProperty("fontSize", fsize, 9, 36);
            if( prop != null )
                properties.getModel().setProperty("fontSize", prop);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Look Settings - set font property");
        }
    }

    public void setColor(final String key, final Color color) {
        // Unknown keys are ignored; the value is set directly on the existing property object.
        try {
            final Property prop = properties.getModel().getProperty(key);
            if( prop != null )
                prop.setValue(color);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "LookSettings.setColor() - ");
        }
    }

    PropertyGroup getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        // Lists each property as "name - value, " and then the details settings; if building fails
        // midway, the partial text built so far is returned.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("LookSettings [propsContainer="); //$NON-NLS-1$
            for(Property prop : (Iterable<Property>) properties.getModel().getModel())
                sb.append(prop.getName()+" - "+prop.getValue()+", ");
            sb.append(", getDetailsSettings()=");
            sb.append(getDetailsSettings());
            sb.append("]"); //$NON-NLS-1$
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "LookSettings.toString() - ");
        }
        return sb.toString();
    }

    public boolean isLayoutAdaptive() {
        // Defaults to adaptive when the property is missing or reading it fails.
        boolean adaptive = true;
        try {
            final Property prop = properties.getModel().getProperty("layout_adaptive");
            if( prop != null )
                adaptive = (Boolean) prop.getValue();
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "LookSettings.getLayoutProperty() - ");
        }
        return adaptive;
    }


    public String getString(final String key) {
        // Unlike the typed getters above, this has no catch, so a value that is not a String makes
        // the cast throw to the caller; an unknown key gives null.
        final Property prop = properties.getModel().getProperty(key);
        return prop == null ? null : (String) prop.getValue();
    }

    public void saveDefaultToXML(final XmlNode root) {
        try {
            // Writes the same look node as saveToXML from the current property values. The
            // details, however, come from a fresh DetailsSettings, so its defaults are saved
            // instead of this object's details.
            final PropertyContainer props = properties.getModel();
            final XmlNode kindNode = props.getPropertyKind();
            final XmlNode lookNode = new XmlNode("look");
            lookNode.setAttribute("version", "1.0");
            lookNode.addChild(kindNode);
            final DetailsSettings dSettings = new DetailsSettings();
            dSettings.saveToXml(lookNode);
            root.addChild(lookNode);
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "LookSettings.saveDefaultToXML() - ");
        }
    }

    public FontSettings getPreview() {
        return preview;
    }
}
