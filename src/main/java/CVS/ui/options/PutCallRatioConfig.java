/*
 * Holds one boolean display property, "Put Call Ratio Option", which defaults to false, and writes
 * it to XML under a "PutCallRatio" node or reads it back. If creating the property fails, the
 * error is reported and the settings stay null, and toXml then writes an empty node. release drops
 * the container.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class PutCallRatioConfig extends LifecycleObject {
    
    private PropertyContainer settings;

    /**
     * Creates the settings with their initial properties.
     */
    PutCallRatioConfig(){
        // If createInitialProperties fails, settings is null from the start and getSettings
        // returns null.
        settings = createInitialProperties();
    }

    @Override
	protected void release() {
        if (isReleased2()) {
            return;
        }
        settings = null;
        super.release();
    }

    /**
     * Creates display preferences for Put/Call Ratio.
     */
    private PropertyContainer createInitialProperties() {
        try {
            PropertyGroup delegate = new PropertyGroup();
            var propChangeSupport = delegate.getChangeListener();

            // isEnabled looks this property up by the same name, so the two strings must match.
            var putCallRatioBool = PropertyFactory.getInstance().boolProperty("Put Call Ratio Option", false);
            propChangeSupport.visit(putCallRatioBool);

            PropertyContainer data = delegate.getModel();
            return data;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Put Call Ratio Settings - create initial properties");
            return null;
        }
    }

    /**
     * Gets current Put/Call Ratio display properties.
     */
    public PropertyContainer getSettings() {
        return settings;
    }

    /**
     * Converts all of these settings to an XML node
     */
    public XmlNode toXml() {
        
        try {
            XmlNode data = new XmlNode("PutCallRatio");
            if (settings != null) {
                // The container's XML becomes the only child of the node, and loadXml reads it
                // back as the first child.
                data.addChild(settings.getPropertyKind());
            }
            return data;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Put Call Ratio - Save to XML");
            return null;
        }
    }

    /**
     * Loads the settings from the first child of the given XML node.
     */
    public void loadXml(XmlNode definition) {
        
        // A null node leaves the current settings unchanged.
        if (definition == null) {
            return;
        }
        // Only the first child is read, which matches the single child that toXml writes.
        XmlNode data = (XmlNode) definition.getChildren().firstElement();
        settings.setPropertyKind(data);
    }

    public boolean isEnabled(){
        // The value is cast to Boolean and unboxed, the type that boolProperty created.
        return (Boolean) getSettings().getProperty("Put Call Ratio Option").getValue();
    }
}
