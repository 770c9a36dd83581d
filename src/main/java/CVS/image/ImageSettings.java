/*
 * Keeps image export options in a PropertyContainer built from fixed defaults and exposes them
 * through typed getters and a type setter. The whole container can be saved to and loaded from an
 * XML file named images.xml, using the container's XmlNode form. load keeps the current values
 * when the file yields null. copyFrom and clone copy values between instances that each hold their
 * own container.
 */
package CVS.image;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.StringConstraints;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

class ImageSettings extends LifecycleObject {
    private static final String SETTINGS_FILE = CVSApplication.getWorkingFolder()
                                                + "settings" + File.separatorChar
                                                + "images.xml";
    private PropertyContainer settings;

    public ImageSettings() {
        settings = createDefaultSettings();
    }
    
    @Override
    public void release() {
    	if (isReleased2()) {
			return;
		}
    	super.release();
    }

    public PropertyContainer getSettingsGroup() {
        return settings;
    }

    /**
     * The defaults are Width 800, Height 600, both flags false and Type "Png". Each property is
     * passed through the group's visitor before the group's model is returned.
     */
    private PropertyContainer createDefaultSettings() {
        PropertyFactory fa = PropertyFactory.getInstance();
        PropertyGroup aGroup = new PropertyGroup();
        PropertyVisitor visitor = aGroup.getChangeListener();
        StringConstraints constraints = null;
        visitor.visit(fa.intProperty("Width", 800, 100, 5000));
        visitor.visit(fa.intProperty("Height", 600, 100, 5000));
        visitor.visit(fa.boolProperty("Printable Colors", false));
        visitor.visit(fa.boolProperty("Rescale Image", false));
        constraints = new StringConstraints();
        // These option strings must match the "Jpg" and "Png" literals that ImageSavingDialog
        // compares against and sets.
        constraints.options = new Vector(2);
        constraints.options.addElement("Jpg");
        constraints.options.addElement("Png");
        visitor.visit(fa.stringProperty("Type", "Png", constraints));
        return aGroup.getModel();
    }

    public XmlNode getStoredFile() {
        return settings.getPropertyKind();
    }

    public void setStoredFile(XmlNode node) {
        settings.setPropertyKind(node);
    }

    public void save() {
        new XmlFile(SETTINGS_FILE).save(getStoredFile());
    }

    public void load() {
        XmlNode xml = new XmlFile(SETTINGS_FILE).load();
        if (xml != null) {
            setStoredFile(xml);
        }
    }

    public void copyFrom(ImageSettings bis) {
        // Copying from itself is skipped, so the container is never copied onto itself.
        if (this == bis) {
            return;
        }

        settings.copyFrom(bis.getSettingsGroup());
    }

    @Override
    public Object clone() {
        // The result starts from a freshly built default container and then takes this instance's
        // values, so it does not share the container with this instance.
        ImageSettings aImpl = new ImageSettings();
        aImpl.copyFrom(this);
        return aImpl;
    }

    public int getWidth() {
        // The cast and unboxing throw NullPointerException if the property's value is null. The
        // same holds for the other getters here.
        return (Integer)settings.getProperty("Width").getValue();
    }

    public int getHeight() {
        return (Integer)settings.getProperty("Height").getValue();
    }

    public boolean isRescaleImage() {
        return (Boolean)settings.getProperty("Rescale Image").getValue();
    }

    public boolean isPrintableColors() {
        return (Boolean)settings.getProperty("Printable Colors")
                                .getValue();
    }

    public String getType() {
        return (String)settings.getProperty("Type").getValue();
    }

    public void setType(String type) {
    	settings.getProperty("Type").setValue(type);
    }
}
