/*
 * Holds the trading report's look options as properties in a PropertyGroup that this object owns
 * and releases: a font size, a background color and a foreground color. The constructor seeds the
 * three defaults. copyFrom and clone pass a source's model into this one, loadFromXML and
 * saveToXML move the model through a "look" XML node, and typed accessors read or replace single
 * properties. copyFrom, the XML methods and the font size accessors catch any Throwable and hand
 * it to ErrorReporter, so callers get defaults or unchanged values instead of an exception.
 */
package CVS.q.H.look;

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

    /**
     * Sole store of every value; the accessors all go through its getModel(), and release() frees
     * it.
     */
    private final PropertyGroup store = new PropertyGroup();

    
    
    public LookSettings() {
       // Defaults go through the group's change listener before the object is used; the keys
       // fontSize, background and foreground that the getters look up are registered here.
       applyDefaults(store.getChangeListener());
    }

    @Override
    public void release() {
        // Returns early once isReleased2() reports an earlier release, so the store and the
        // superclass are released at most once.
        if (isReleased2()) {
            return;
        }
        store.release();
        super.release();
    }
    
    private void applyDefaults(PropertyVisitor visitor) {

        PropertyFactory factory = PropertyFactory.getInstance();
        // The starting size comes from FontFactory; the 9 and 36 passed to intProperty are the
        // same bounds setFontSize uses.
        int iCurrent = FontFactory.getInstance().resolveDefaultSize();

        visitor.visit(factory.intProperty("fontSize", iCurrent, 9, 36));
        Color colorBG = Color.WHITE;
        visitor.visit(factory.colorProperty("background", colorBG));
         Color colorFG = Color.BLACK;
        visitor.visit(factory.colorProperty("foreground", colorFG));
    }

    public void copyFrom(LookSettings source) {
        // Null and self copies are ignored, so copying onto itself never reaches the model.
        if (source == null || source == this) {
            return;
        }
        try {
            PropertyContainer me = store.getModel();
            PropertyContainer from = source.store.getModel();
            // Only this object's model is handed the source model; each object keeps its own
            // PropertyGroup.
            me.copyFrom(from);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "LookSettings.update() - ");
        }
    }

    @Override
    public Object clone() {
        // The clone starts with defaults and is then overwritten by copyFrom, so it owns a
        // separate store; if the copy fails, it keeps the defaults because copyFrom catches the
        // error.
        LookSettings clone = new LookSettings();
        clone.copyFrom(this);
        return clone;
    }

    public void loadFromXML(XmlNode rootNode) {

        final String KEY = "look";
        final String CONTAINER = "container";

        try {
            XmlNode look = rootNode.getChild(KEY);
            // No look node leaves the current values untouched.
            if (look == null) {
                return;      // save time.
            }
            String version = look.getAttribute("version");
            // The container child is read only when the version attribute is missing or "1.0" and
            // there is no properties child. For example, version "2.0", or version "1.0" with a
            // properties child, leaves the model as it is.
            if ((version == null || version.equals("1.0"))
                    && look.getChild("properties") == null) {

                XmlNode container = look.getChild(CONTAINER);
                if (container != null) {
                    PropertyContainer model = store.getModel();
                    if (model != null) {
                        model.setPropertyKind(container);
                    }
                }

            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "LookSettings.loadFromXML() - ");
        }
    }

    public void saveToXML(XmlNode rootNode) {

        final String KEY = "look";

        try {
            // loadFromXML reads a child named container under look, so the round trip relies on
            // the node from getPropertyKind carrying that name.
            XmlNode container = store.getModel().getPropertyKind();
                    
            XmlNode node = new XmlNode(KEY);
            node.addChild(container);
            rootNode.addChild(node);

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "LookSettings.saveToXML() - ");
        }
    }

    public int getFontSize() {
        // Stays 0 when the property is missing or reading it fails, for instance when the value is
        // not an Integer and the cast throws, so 0 means no value rather than a size.
        int fontSize = 0;
        try {
            Property property = store.getModel().getProperty("fontSize");
            if (property != null) {
                Integer I = (Integer) property.getValue();
                fontSize = (I);
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "LookSettings.getFontSize() - ");
        }
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        try {
            // A new property with the same 9 to 36 bounds as the default replaces the one stored
            // under fontSize; the caller's value is passed in as given.
            Property property = PropertyFactory.getInstance().intProperty("fontSize", fontSize, 9, 36);
            if (property != null) {
                store.getModel().setProperty("fontSize", property);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "LookSettings.setFontSize() - ");
        }
    }

    public PropertyContainer getValues() {
        return store.getModel();
    }
    
    public Color getColor(String key)
    {
        // Returns null for an unknown key. Unlike the font size accessors, nothing is caught here,
        // so a value that is not a Color throws ClassCastException to the caller.
        Color clr = null; 
        PropertyContainer container = store.getModel();
        Property property = container.getProperty(key);
        if (property != null)
        {
            clr = (Color) property.getValue();            
        }
        return clr;
    }
    
    
    /**
     * This is to get the UI element
     * @param key the property key
     * @return the component editing the property, or null if there is no such property
     */
     public JComponent getComponent(String key) {
        PropertyContainer container = store.getModel();
        Property property = container.getProperty(key);
        if (property != null) {
            // The editor comes from the property itself, so a panel placing it edits this object's
            // value.
            return property.getOrCreateComponent();
        }
        return null;
    }
    
}
