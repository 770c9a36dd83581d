/*
 * Serves as the front for connection settings: it wraps a ServerConfigStore and forwards each
 * per-server getter and setter to the store's active entry, so changing the active id changes
 * which entry every call reaches. Alongside that it keeps a runtime activity-timeout value and
 * flag, persisted in a heartbeat file in the settings folder. load reads the store, then the
 * heartbeat file, then notifies listeners; save writes both without notifying. Compression, host,
 * port and last-version changes notify registered SettingsListeners; the other setters do not.
 */
package CVS.serverconfig;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

public class ServerSettings extends LifecycleObject implements Cloneable {
    /**
     * Built once when the class loads, from the settings folder and product version type, so every
     * instance uses the same heartbeat path.
     */
    private static final String heartbeatFile = CVSApplication.getSettingsFolder() + "hearthbeat" + ProductConfig.getVersionType() + ".cvs";

    /**
     * -1 means no timeout value; saveHeartbeat writes the file only for a positive value.
     */
    private long activityTimeout = -1;
    /**
     * A runtime flag kept apart from the entry's activityTimeoutEnabled; only this flag and
     * activityTimeout go into the heartbeat file.
     */
    private boolean activityTimeoutOn;
    private ObjectList listeners;
    private ServerConfigStore store;

    /**
     * Used only by copyObject; the store is set afterwards by copyFrom.
     */
    private ServerSettings() {
        listeners = new ObjectList(1);
    }

    /**
     * Without a config file, the store works from the default file alone.
     */
    public ServerSettings(String defaultFile) {
        this.store = new ServerConfigStore(defaultFile);
        listeners = new ObjectList(1);
    }

    public ServerSettings(String defaultFile, String configFile) {
        this.store = new ServerConfigStore(defaultFile);
        store.setConfigFile(configFile);
        listeners = new ObjectList(1);
    }

    @Override
    public void release() {
        // Repeated calls do nothing; the listeners and the store are released before the base
        // class.
        if (this.isReleased2()) return;
        listeners.release();
        store.release();
        super.release();
    }

    public boolean hasMultipleDatacenters() {
        return store.isMultiDatacenter();
    }

    /**
     * Every per-server getter and setter goes through here, so whichever one is called first
     * triggers the store's lazy load.
     */
    private ServerEntry currentEntry() {
        return store.getActiveEntry();
    }

    public String getActiveId() {
        return store.getActiveId();
    }

    public void setActiveId(String id) {
        store.setActiveId(id);
    }

    public ObjectList getDatacenterIds() {
        return store.getDatacenterIds();
    }

    public boolean hasDatacenter(String id) {
        return store.hasDatacenter(id);
    }

    public String getDatacenterName(String id) {
        return store.getDatacenterName(id);
    }

    public String getDatacenterTooltip(String id) {
        return store.getDatacenterTooltip(id);
    }

    /**
     * The store loads first because loadHeartbeat checks against the active entry's format
     * version.
     */
    public void load() {
        try {
            store.load();
            loadHeartbeat();
            notifyListeners();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "loading settings");
        }
    }

    public void save() {
        try {
            store.save();
            saveHeartbeat();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "saving settings");
        }
    }


    /**
     * These change the active entry's persisted setting, not the runtime activityTimeoutOn flag.
     */
    public void enableActivityTimeout() {
        currentEntry().setActivityTimeoutEnabled(true);
    }

    public void disableActivityTimeout() {
        currentEntry().setActivityTimeoutEnabled(false);
    }

    public boolean isActivityTimeoutEnabled() {
        return currentEntry().isActivityTimeoutEnabled();
    }

    public int getRetryCycles() {
        return currentEntry().getRetryCycles();
    }

    public void setRetryCycles(int retryCycles) {
        currentEntry().setRetryCycles(retryCycles);
    }

    public long getRetryWait() {
        return currentEntry().getRetryWait();
    }

    public void setRetryWait(long retryWait) {
        currentEntry().setRetryWait(retryWait);
    }

    public long getRetryCycleWait() {
        return currentEntry().getRetryCycleWait();
    }

    public void setRetryCycleWait(long retryCycleWait) {
        currentEntry().setRetryCycleWait(retryCycleWait);
    }

    public boolean isCompressed() {
        return currentEntry().isCompressed();
    }

    public void setCompressed(boolean compressed) {
        currentEntry().setCompressed(compressed);
        notifyListeners();
    }

    public String getPrimaryHost() {
        return currentEntry().getPrimaryHost();
    }

    public int getPrimaryPort() {
        return currentEntry().getPrimaryPort();
    }

    /**
     * The host is trimmed before storing, matching the trimming done when it is read from XML.
     */
    public void setPrimary(String primaryHost, int primaryPort) {
        currentEntry().setPrimaryHost(primaryHost.trim());
        currentEntry().setPrimaryPort(primaryPort);
        notifyListeners();
    }

    public String getAlternateHost() {
        return currentEntry().getAlternateHost();
    }

    public int getAlternatePort() {
        return currentEntry().getAlternatePort();
    }

    public void setAlternate(String alternateHost, int alternatePort) {
        ServerEntry entry = currentEntry();
        entry.setAlternateHost(alternateHost.trim());
        entry.setAlternatePort(alternatePort);
        notifyListeners();
    }

    public ConnectTarget getFirstConnectTo() {
        return currentEntry().getFirstConnectTo();
    }

    /**
     * Unlike the host and port setters, this does not notify listeners.
     */
    public void setFirstConnectTo(ConnectTarget firstConnectTo) {
        currentEntry().setFirstConnectTo(firstConnectTo);
    }

    public byte getLastVersion() {
        return currentEntry().getLastVersion();
    }

    public byte getServerVersion() {
        return currentEntry().getMinVersion();
    }

    public byte getMinVersion() {
        return currentEntry().getServerVersion();
    }

    /**
     * The active entry also updates its server and minimum versions from this value before
     * listeners are notified.
     */
    public void setLastVersion(byte serverVersion) {
        currentEntry().setLastVersion(serverVersion);
        notifyListeners();
    }

    public void resetVersions() {
        currentEntry().resetVersions();
    }


    /**
     * Sets only the flag; with activityTimeout still at -1, the next save removes the heartbeat
     * file.
     */
    public void enableTimeoutFlag() {
        activityTimeoutOn = true;
    }

    /**
     * Resets both, so the next save deletes the heartbeat file.
     */
    public void clearTimeout() {
        activityTimeoutOn = false;
        activityTimeout = -1;
    }

    public boolean isTimeoutOn() {
        return activityTimeoutOn;
    }

    public void setActivityTimeout(long activityTimeout) {
        this.activityTimeout = activityTimeout;
    }

    public long getActivityTimeout() {
        return activityTimeout;
    }

    /**
     * Example: with the flag on and a timeout of 30000, the file gets
     * enableActivityTimeout="true", activityTimeout="30000" and serverVersion set to the entry's
     * format version. With the flag off, or a timeout of 0 or -1, any existing file is deleted
     * instead.
     */
    private void saveHeartbeat() {
        try {
            XmlFile xmlDocument = new XmlFile(heartbeatFile);
            ServerEntry entry = currentEntry();
            boolean hasTimeout = activityTimeoutOn && activityTimeout > 0;
            if (hasTimeout) {
                XmlNode root = new XmlNode("hearthbeat");
                root.setAttribute("enableActivityTimeout", String.valueOf(true));
                root.setAttribute("activityTimeout", String.valueOf(activityTimeout));
                root.setAttribute("serverVersion", String.valueOf(entry.getFormatVersion()));
                xmlDocument.save(root);
                root.release();
            } else {
                if (xmlDocument.exists()) xmlDocument.delete();
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Saving hearthbeat config");
        }
    }

    /**
     * With no file, both fields stay as they are. Otherwise the flag comes from
     * enableActivityTimeout, where anything but "true" gives false. When the flag is on, the
     * stored timeout is taken only if the file's serverVersion equals the active entry's format
     * version; on a mismatch the flag is still set but activityTimeout keeps its value.
     */
    private void loadHeartbeat() {
        try {
            File heartbeat = new File(heartbeatFile);
            if (heartbeat.exists() && heartbeat.isFile() && !heartbeat.isDirectory()) {
                XmlFile xmlDocument = new XmlFile(heartbeatFile);
                XmlNode root = xmlDocument.load();
                if (root != null) {
                    boolean enable = Boolean.valueOf(root.getAttribute("enableActivityTimeout")).booleanValue();
                    ServerEntry entry = currentEntry();
                    this.activityTimeoutOn = enable;
                    if (enable) {
                        // A missing or non-numeric serverVersion throws here after the flag is
                        // already set, leaving the timeout unchanged and reporting the error.
                        byte serverVersion = Byte.parseByte(root.getAttribute("serverVersion"));
                        if (entry.getFormatVersion() == serverVersion)
                            activityTimeout = Long.parseLong(root.getAttribute("activityTimeout"));
                    }
                    root.release();
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Loading hearthebeat interval");
        }
    }


    public void addListener(SettingsListener settingsListener) {
        listeners.add(settingsListener);
    }

    public void removeListener(SettingsListener settingsListener) {
        listeners.removeIdentity(settingsListener);
    }

    /**
     * Null slots are skipped, and an exception from one listener is reported without stopping the
     * others.
     */
    protected void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            SettingsListener listener = (SettingsListener) listeners.get(i);
            if (listener != null) {
                try {
                    listener.onSettingsChanged(this);
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass(), "XMLConnection/CVSServerSettings - updated");
                }
            }
        }
    }

    public final ServerSettings copyObject() {
        ServerSettings clone = new ServerSettings();
        clone.copyFrom(this);
        return clone;
    }

    /**
     * Copies the timeout state and takes a deep copy of the store, so entry changes made through
     * the copy do not reach this object; listeners are not copied, so a copy made by copyObject
     * starts with none.
     */
    public void copyFrom(ServerSettings settings) {
        try {
            this.activityTimeout = settings.activityTimeout;
            this.activityTimeoutOn = settings.activityTimeoutOn;
            this.store = settings.store.copyObject();
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass(), "Updating from settings");
        }
    }

    @Override
    public Object clone() {
        return this.copyObject();
    }
}
