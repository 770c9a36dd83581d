package CVS.A.logs;

import CVS.CVSApplication;
import CVS.quotes.LoadKey;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Keeps the settings files that cannot reach the logs server: they are saved locally, under
 * settings/saved in the working folder, where the settings loaders look for them.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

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
            return file.exists2();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "save settings locally: " + key.getName());
        }
        return false;
    }
}
