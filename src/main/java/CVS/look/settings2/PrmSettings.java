/*
 * Bundles a LookSettings and a DataSettings into one lifecycle object that copies, clones, saves
 * and loads them together. Static helpers keep a default LookSettings in the "PRM_default.xml"
 * store reached through ServiceLocator. Errors from XML work are passed to ErrorReporter rather
 * than thrown.
 */
package CVS.look.settings2;

import CVS.util.ErrorReporter;
import CVS.quotes.ServiceLocator;
import CVS.LifecycleObject;

public class PrmSettings extends LifecycleObject {

    private LookSettings pricingSettings = new LookSettings();
    private DataSettings displaySettings = new DataSettings();

    /**
     * When the store returns no node, target is left unchanged; a null target throws inside the
     * try and is only reported.
     */
    public static void loadDefaults(LookSettings target) {
        try {
            ServiceLocator dataMgr = ServiceLocator.getInstance();
            CVS.xml.XmlNode xSettings = dataMgr.loadXml("PRM_default.xml", true);
            if (xSettings != null) {
                target.loadXml(xSettings);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, PrmSettings.class, "PRM - load default settings");
        }
    }

    /**
     * Wraps the settings under a new "settings" root before saving, and loadDefaults later hands
     * that root to LookSettings.loadXml.
     */
    public static void saveDefaults(LookSettings target) {
        if (target == null) {
            return;
        }
        try {
            CVS.xml.XmlNode xSettings = new CVS.xml.XmlNode("settings");
            target.saveXml(xSettings);
            ServiceLocator dataMgr = ServiceLocator.getInstance();
            dataMgr.saveXml("PRM_default.xml", true, xSettings);
        } catch (Throwable err) {
            ErrorReporter.report(err, PrmSettings.class, "PRM - save default settings");
        }
    }

    public PrmSettings() {
    }

    public PrmSettings(PrmSettings source) {
        this();
        copyFrom(source);
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        pricingSettings.release();
        displaySettings.release();
        super.release();
    }

    public DataSettings getDisplaySettings() {
        return displaySettings;
    }

    public LookSettings getPricingSettings() {
        return pricingSettings;
    }

    /**
     * The self check stops an object from copying onto itself; both parts copy in place, so the
     * existing settings objects are kept.
     */
    public void copyFrom(PrmSettings source) {
        if ((source == null) || (source == this)) {
            return;
        }
        pricingSettings.copyFrom(source.pricingSettings);
        displaySettings.copyFrom(source.displaySettings);
    }

    /**
     * Builds a fresh instance through copyFrom instead of Object.clone, so the copy gets its own
     * settings objects.
     */
    @Override
    public Object clone() {
        PrmSettings newObj = new PrmSettings();
        newObj.copyFrom(this);
        return newObj;
    }

    /**
     * Pricing settings load first, and if they throw, the display settings are not loaded at all;
     * saveToXml follows the same order.
     */
    public void loadFromXml(CVS.xml.XmlNode xNode){
        try {
            pricingSettings.loadXml(xNode);
            displaySettings.loadFromXml(xNode);
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "PRM - load the settings from XML");
        }
    }

    public void saveToXml(CVS.xml.XmlNode xNode) {
        try {
            pricingSettings.saveXml(xNode);
            displaySettings.saveToXml(xNode);
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "PRM - save the settings to XML");
        }
    }
}
