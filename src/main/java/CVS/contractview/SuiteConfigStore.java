/*
 * Lazily created singleton that loads the data suite configuration XML. loadConfig prefers a copy
 * in the temp directory. Failing that, it fetches the firm's config from the remote service, falls
 * back to a local settings file, and saves the config it found into the temp copy so that later
 * calls read it from there.
 */
package CVS.contractview;

import CVS.quotes.ServiceLocator;
import CVS.quotes.TempDirManager;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.CVSApplication;

class SuiteConfigStore {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance.
     */
    private static volatile SuiteConfigStore instance = null;

    public static SuiteConfigStore getInstance() {
        if (instance == null) {
            synchronized(SuiteConfigStore.class) {
                if (instance == null) {
                    instance = new SuiteConfigStore();
                }
            }
        }
        return instance;
    }

    private SuiteConfigStore() {
        super();
    }

    public synchronized XmlNode loadConfig() {
        // try read config from local cache
        XmlFile temp = new XmlFile(TempDirManager.ensureInstance().getTempDir() +
                XmlFile.SEPARATOR + "tmp_config_data_suite.xml");
        XmlNode config = null;
        // Once the temp file exists it is always used, and whatever its load returns is passed
        // back without trying the remote source.
        if (temp.exists()) {
            config = temp.load();
        } else {
            // read config from remote
            String path = "DATASUITE/" + ServiceLocator.getInstance().getFirmId() + "/config.xml";
            config = ServiceLocator.getInstance().loadRemoteXml(path, true);

            // fallback to local settings
            if (config == null) {
                XmlFile local = new XmlFile(CVSApplication.getWorkingFolder() + "settings" +
                        XmlFile.SEPARATOR + "config_data_suite.xml");
                if (local.exists()) {
                    config = local.load();
                } else {
                    // With no remote config and no local file, null is returned and nothing is
                    // saved.
                    return config;
                }
                // A local file that loads as null is also returned without saving, so the temp
                // copy is written only with a non-null config.
                if (config == null) {
                    return config;
                }
            }

            // save to temp
            temp.save(config);
        }
        return config;
    }
}
