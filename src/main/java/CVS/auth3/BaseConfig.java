/*
 * A singleton that holds the product's default sign-in settings. It starts from AuthConfig2's
 * built-in defaults and then applies config_prod.xml from the settings folder, but only when the
 * root's version attribute is plain digits equal to 1. UserConfig copies this config as its
 * starting point, and AuthSettings falls back to it for empty user values.
 */
package CVS.auth3;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

public class BaseConfig {

    // instance
    private volatile static BaseConfig instance = null;

    private AuthConfig2 config;

    //-------------
    // instance
    //-------------
    public static BaseConfig getInstance() {

        // volatile and synchronized to ensure we have 1 instance
        if(instance == null) {
            synchronized(BaseConfig.class) {
                if(instance == null) {
                    instance = new BaseConfig();
                }
            }
        }
        return instance;
    }

    //-------------
    // constructor
    //-------------
    private BaseConfig() {
        config = new AuthConfig2();
        // Loading comes after default construction, so file values override defaults one field at
        // a time.
        loadConfigFile();
    }

    //---------------
    // load from file
    //---------------
    private void loadConfigFile() {

        // determine file name
        String Filename = CVSApplication.getSettingsFolder() + "config_prod.xml";

        // create xml file
        XmlFile file = new XmlFile(Filename);

        // load from disk
        XmlNode xml = file.load();

        // check for null
        if(xml == null) return;

        // populate
        try {

            // parse version
            String v = xml.getAttribute("version").toString();
            // Any other version, or text that is not all digits such as "1.0", leaves the defaults
            // untouched and reports nothing.
            if(isInteger(v)) {

                // parse version
                int version = Integer.parseInt(v);

                // switch version
                if(version == 1) {
                    config.loadFromXml(xml);
                }
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "PROD - load config");
        }
    }

    //--------------------
    // is integer
    //--------------------
    private boolean isInteger(String str) {
        // matches needs the whole string to be digits, so "" fails. A digit string too long for an
        // int passes this check, but parseInt then throws and the error is reported.
        return (str != null) && str.matches("\\d+");
    }

    //--------------------
    // version
    //--------------------
    public int getVersion() {
        // Always 1, the only version loadConfigFile applies.
        return 1;
    }

    //----------
    // config
    //----------
    public AuthConfig2 getConfig() {
        return config;
    }
}
