package CVS.A.logs;

import CVS.CVSApplication;
import CVS.quotes.LoadKey;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the settings files that cannot reach the logs server: they are saved locally, under
 * settings/saved in the working folder, where the settings loaders look for them. Once the logs
 * server is reached again, refresh sends the files saved meanwhile to it.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    /** The keys saved locally in this session and not yet sent to the logs server, by name. */
    private final Map<String, LoadKey> pending = new LinkedHashMap<>();

    private ConnectionManager() {
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Saves the content under the key's name; true when the file was written.
     */
    public boolean save(LoadKey key, XmlNode content) {
        if (key == null || content == null) {
            return false;
        }
        try {
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings"
                    + XmlFile.SEPARATOR + "saved" + XmlFile.SEPARATOR + key.getName());
            file.save(content);
            if (!file.exists()) {
                return false;
            }
            synchronized (pending) {
                pending.put(key.getName(), key);
            }
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "save settings locally: " + key.getName());
        }
        return false;
    }

    /**
     * Sends the files saved locally while the logs server was out of reach to the server, now that
     * it is connected again. A file the server does not accept stays pending for the next refresh.
     */
    public void refresh() {
        List<LoadKey> keys;
        synchronized (pending) {
            keys = new ArrayList<>(pending.values());
            pending.clear();
        }
        if (keys.isEmpty()) {
            return;
        }
        LogsServer server = LogsServer.acquire();
        int next = 0;
        try {
            for (LoadKey key : keys) {
                XmlNode content = new XmlFile(CVSApplication.getWorkingFolder() + "settings"
                        + XmlFile.SEPARATOR + "saved" + XmlFile.SEPARATOR + key.getName()).load();
                boolean sent = content != null && server.isConnected() && server.saveFile(key, content);
                if (!sent && content != null) {
                    synchronized (pending) {
                        pending.put(key.getName(), key);
                    }
                }
                next++;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "send locally saved settings");
            synchronized (pending) {
                for (LoadKey key : keys.subList(next, keys.size())) {
                    pending.putIfAbsent(key.getName(), key);
                }
            }
        } finally {
            LogsServer.releaseInstance(server);
        }
    }

    /**
     * Forgets the files saved locally and not yet sent, so that no later refresh sends them to the
     * logs server; the files themselves stay in the working folder.
     */
    public void reset() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
