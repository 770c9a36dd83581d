/*
 * Holds one process-wide property container for order audit log printing: print flags for live and
 * paper trading, font size, auto-print delay, schedule and page orientation. The defaults are
 * built when the singleton is created. loadSettings replaces the container's XML from
 * ServiceLocator or from settings/oal.xml under the working folder, and a null load keeps the
 * current values. saveSettings writes the same XML to each destination the FileAccess allows and
 * reports any failure instead of throwing it.
 */
package CVS.order.log;

import CVS.quotes.FileAccess;
import CVS.quotes.LoadKey;
import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Vector;

public class OrderLogSettings {

    /**
     * Created eagerly at class initialisation, so the default properties exist before the first
     * getInstance call.
     */
    private static OrderLogSettings instance = new OrderLogSettings();

    private PropertyContainer settings = buildDefaultSettings();

    // Filled by buildDefaultSettings(), so it must not be reset by an initializer
    private Vector orientations;

    private OrderLogSettings() { }

    public static OrderLogSettings getInstance() { return instance; }

    /**
     * With fromLocal true, the file is fetched through ServiceLocator under the key "oal.xml";
     * otherwise it is read from disk. No separator is inserted between the working folder and
     * "settings", so the folder string is used exactly as returned.
     */
    public void loadSettings(boolean fromLocal) {
        if (fromLocal) {
            LoadKey key = new LoadKey("oal.xml", false, true);
            this.setSettingsDocument(ServiceLocator.getInstance().load(key));
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(CVSApplication.getWorkingFolder());
            buffer.append("settings");
            buffer.append(File.separatorChar);
            buffer.append("oal.xml");
            this.setSettingsDocument((new XmlFile(buffer.toString(), true)).load());
        }
    }

    /**
     * The three checks are independent, so one call can save up to three times; a Throwable from
     * any save skips the remaining ones and goes to ErrorReporter.
     */
    public void saveSettings(FileAccess target) {
        try {
            if (target.isReadable()) {
                LoadKey key = new LoadKey("oal.xml", false, true);
                ServiceLocator.getInstance().save(key, this.getSettingsDocument());
            }
            if (target.isWritable()) {
                // Save to the application's settings folder
                StringBuffer buffer = new StringBuffer();
                buffer.append(CVSApplication.getWorkingFolder());
                buffer.append("settings");
                buffer.append(File.separatorChar);
                buffer.append("oal.xml");
                (new XmlFile(buffer.toString(), true)).saveWithRetry(this.getSettingsDocument(), true);
            }
            if (target.hasFile()) {
                // Save into the selected folder
                StringBuffer buffer = new StringBuffer();
                buffer.append(target.getFile().getAbsolutePath());
                buffer.append(File.separatorChar);
                buffer.append("oal.xml");
                (new XmlFile(buffer.toString(), true)).saveWithRetry(this.getSettingsDocument(), true);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OAL - save");
        }
    }

    private XmlNode getSettingsDocument() { return settings.getPropertyKind(); }

    private void setSettingsDocument(XmlNode settings) {
        // A null node is ignored, which leaves the existing settings untouched.
        if (settings == null) return;
        this.settings.setPropertyKind(settings);
    }

    private PropertyContainer buildDefaultSettings() {
        PropertyFactory factory = PropertyFactory.getInstance();
        PropertyGroup propertyRoot = new PropertyGroup();

        PropertyVisitor visitor = propertyRoot.getChangeListener();
        visitor.visit(factory.boolProperty("Auto Print Live Trading", false));
        visitor.visit(factory.boolProperty("Print Placements live", false));
        visitor.visit(factory.boolProperty("Print Fills live", false));
        visitor.visit(factory.boolProperty("Print Cancels live", false));
        visitor.visit(factory.boolProperty("Print Cxlr live", false));
        visitor.visit(factory.boolProperty("Print Rejects live", false));
        visitor.visit(factory.boolProperty("Print other live", false));

        visitor.visit(factory.boolProperty("Auto Print Paper Trading", false));
        visitor.visit(factory.boolProperty("Print Placements paper", false));
        visitor.visit(factory.boolProperty("Print Fills paper", false));
        visitor.visit(factory.boolProperty("Print Cancels paper", false));
        visitor.visit(factory.boolProperty("Print Cxlr paper", false));
        visitor.visit(factory.boolProperty("Print Rejects paper", false));
        visitor.visit(factory.boolProperty("Print other paper", false));

        // Defaults to the FontFactory default size and is bounded to the range 6 to 36.
        visitor.visit(factory.intProperty("Font Size", 
                                          FontFactory.getInstance().resolveDefaultSize(), 
                                          6, 
                                          36));
        visitor.visit(factory.boolProperty("Delay (sec)", true));
        // Defaults to 0, and any non-negative int is accepted.
        visitor.visit(factory.intProperty("Auto Print Delay", 0, 0, Integer.MAX_VALUE));
        visitor.visit(factory.boolProperty("Schedule", false));
        // Defaults to the creation time in epoch milliseconds, stored as a string.
        visitor.visit(factory.stringProperty("scheduleTimestamp", String.valueOf(System.currentTimeMillis())));
        orientations = new Vector(3);
        orientations.addElement("Portrait");
        orientations.addElement("Landscape");
        // The vector's two entries are offered as the allowed choices, and "Portrait" is the
        // default.
        visitor.visit(factory.stringProperty("Print Orientation", "Portrait", orientations.elements()));

        // Each property passed to the root's change listener above becomes part of the model
        // returned here.
        return propertyRoot.getModel();
    }

    public PropertyContainer getSettings() { return settings; }
}
