/*
 * Holds the enabled flag of the details view, true by default, and notifies registered
 * SettingsListeners through restart whenever copyFrom, setEnabled or loadSettings runs. The
 * listener list is created lazily and guarded by the object's monitor, and release discards it so
 * later registrations and notifications do nothing.
 */
package CVS.chart.details;

import CVS.TimedObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Settings of the details view: an "enabled" flag saved to and loaded from an XML node,
 * with listeners notified on changes. <br>
 */
public class SettingsModel extends TimedObject {
    private boolean enabled = true;
    private ObjectList listeners = null;

    public SettingsModel() {
    }

    public SettingsModel(SettingsModel that) {
        this();
        copyFrom(that);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        synchronized (this) {
            if (listeners != null) {
                listeners.release();
                listeners = null;
            }
            super.release();
        }
    }

    /**
     * Make a copy of given settings.
     */
    public void copyFrom(SettingsModel that) {
        // A null or self copy returns without notifying listeners.
        if (that == null || that == this) return;

        enabled = that.enabled;

        // notify observers
        restart();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // An unchanged value returns early, so listeners hear only real changes.
        if (this.enabled == enabled) return;

        // update the referred value
        this.enabled = enabled;

        // notify observers
        restart();
    }

    public void saveSettings(XmlNode node) {
        node.setAttribute("enabled", String.valueOf(enabled));
    }

    public void loadSettings(XmlNode node) {
        try {
            String value = node.getAttribute("enabled");
            // A missing attribute keeps the current value; parseBoolean gives true only for "true"
            // in any letter case.
            if (value != null)
                enabled = Boolean.parseBoolean(value);
        } catch (Throwable e) {
            // A failure is reported and listeners are still notified below.
            ErrorReporter.report(e, getClass(), "load settings from xml");
        }

        // notify observers
        restart();
    }

    @Override
    protected void restart() {
        super.restart();

        synchronized (this) {
            if (isReleased2()) return;
            if (listeners == null) return;
            // Listeners run while this monitor is held.
            for (SettingsListener l : (Iterable<SettingsListener>) listeners) {
                l.onSettingsChanged(this);
            }
        }
    }

    public void addListener(SettingsListener listener) {
        synchronized (this) {
            if (isReleased2()) return;
            if (listeners == null)
                listeners = new ObjectList(1);
            listeners.add(listener);
        }
    }

    public void removeListener(SettingsListener listener) {
        synchronized (this) {
            if (isReleased2()) return;
            if (listeners == null) return;
            listeners.removeIdentity(listener);
        }
    }
}
