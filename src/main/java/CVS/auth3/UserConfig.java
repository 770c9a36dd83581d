package CVS.auth3;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.ThreadSupport;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * User overrides kept in user_prod.xml, layered on a copy of the base config. Its own dirty flag
 * covers version and mode, beside the config's flag.
 */
public class UserConfig {

    // instance
    private volatile static UserConfig instance = null;

    private int version;
    private boolean dirty;

    // config
    private AuthConfig2 config;

    // mode
    private AuthMode mode = null;

    //---------------
    // instance
    //---------------
    public static UserConfig getInstance() {

        // volatile and synchronized to ensure we have 1 instance
        if(instance == null) {
            synchronized(UserConfig.class) {
                if(instance == null) {
                    instance = new UserConfig();
                }
            }
        }
        return instance;
    }

    //---------------
    // constructor
    //---------------
    private UserConfig() {

        // init
        version = 0;

        // copy config from base
        config = new AuthConfig2(BaseConfig.getInstance().getConfig());
        // load config if exists
        loadUserFile();
    }

    //---------------
    // load from file
    //---------------
    private void loadUserFile() {

        // determine file name
        XmlNode xml = new XmlFile(CVSApplication.getSettingsFolder() + "user_prod.xml").load();

        // check for null
        if(xml == null) return;

        // populate
        try {

            // parse version
            String v = xml.getAttribute("version").toString();
            // A non-numeric version leaves 0. Unlike the base file, the fields load whatever the
            // version says.
            if(isInteger(v)) version = Integer.parseInt(v);

            // load from xml
            config.loadFromXml(xml);

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PROD - load config");
        }

        // set flag
        dirty = false;
    }

    //--------------------
    // is integer
    //--------------------
    private boolean isInteger(String str) {
        return (str != null) && str.matches("\\d+");
    }

    //---------------
    // save if dirty
    //---------------
    public void saveIfDirty() {

        // switch to monitor thread
        if(ThreadSupport.isOnEventThread()) {
            // On the event thread the save is handed to a queued task and this returns at once, so
            // the disk write happens from the queue instead.
            SaveConfigTask task = new SaveConfigTask(this);
            ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(task);
            return;
        }

        // save if dirty
        if(!dirty && !config.isDirty()) return;
        try {

            // determine file name
            XmlFile file = new XmlFile(CVSApplication.getSettingsFolder() + "user_prod.xml");

            // create root xml node
            XmlNode xml = new XmlNode("config");
            // The file holds the version and every config field, changed or not; mode is not
            // written.
            xml.setAttribute("version", "" + version);

            // write config
            config.saveToXml(xml);

            // save to file
            file.save(xml);

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "save settings");
        }

        // set flag
        dirty = false;
    }

    //---------------
    // version
    //---------------
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        // An equal value is a no-op.
        if(this.version == version) return;
        this.version = version;
        dirty = true;
    }

    //---------------
    // auth mode
    //---------------
    public AuthMode getMode() {
        return mode;
    }

    public void setMode(AuthMode mode) {
        // Setting the same mode is a no-op; mode lives in memory only.
        if(this.mode == mode) return;
        this.mode = mode;
        dirty = true;
    }

    //----------
    // config
    //----------
    public AuthConfig2 getConfig() {
        return config;
    }

    //---------------
    // config dirty
    //---------------
    public boolean isConfigDirty() {
        return config.isDirty();
    }

}
