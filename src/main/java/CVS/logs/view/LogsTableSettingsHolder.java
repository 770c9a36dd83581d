/*
 * Keeps one TableSettings instance for the logs table and moves it to and from XML storage under a
 * logsTableSettings node. applySettings copies values in, so getSettings keeps returning the same
 * object until release, after which it returns null.
 */
package CVS.logs.view;

import CVS.LifecycleObject;
import CVS.ComponentsV2.model.TableSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class LogsTableSettingsHolder extends LifecycleObject {
    private TableSettings settings;

    public LogsTableSettingsHolder() {
        super();
        settings = new TableSettings();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        if (settings != null) {
            settings.release();
            settings = null;
        }
        super.release();
    }

    public void applySettings(TableSettings settings) {
        try {
            // After release the held settings are null and the copy is skipped.
            if (this.settings != null)
                this.settings.copyFrom(settings);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table settings - update settings");
        }
    }

    public void loadSettings(XmlNode storage) {
        try {
            // Expected layout is storage, then logsTableSettings, then table_settings; a missing
            // node at either level leaves the current settings unchanged.
            XmlNode root = storage.getChild("logsTableSettings");
            if (root != null) {
                XmlNode node = root.getChild("table_settings");
                if (node != null) {
                    settings.loadFromXml(node);
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table settings - load settings");
        }
    }

    public void saveSettings(XmlNode storage) {
        try {
            if (settings != null) {
                // Each call adds a new logsTableSettings node to storage.
                XmlNode root = new XmlNode("logsTableSettings");
                root.addChild(settings.toXml());
                storage.addChild(root);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "MM - logs table settings - save settings");
        }
    }

    public TableSettings getSettings() {
        return settings;
    }
}
