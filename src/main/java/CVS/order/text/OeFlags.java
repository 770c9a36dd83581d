/*
 * Holds the order-entry flags as one lazily created shared instance. The defaults are registered
 * only inside loadFlags, so call it before any getter. loadFlags hands each default to the change
 * listener of flagStore. It then reads an XML node of saved flags, from the working folder outside
 * PROD builds and otherwise, or when that read yields nothing, from the server under the firm id.
 * The saved values are copied over the active set. The typed getters look flags up by name in
 * activeFlags, which is a view of that same flagStore.
 */
package CVS.order.text;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.VersionType;
import CVS.properties.BoolProperty;
import CVS.properties.ComboProperty;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.quotes.LoadKey;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class OeFlags {

    private PropertyGroup flagStore;
    private PropertyContainer activeFlags;
    private PropertyVisitor flagWriter;
    private PropertyFactory settings;
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile OeFlags instance;

    public static OeFlags getInstance() {
        if(instance == null){
            synchronized(OeFlags.class){
                // Checked again inside the lock so that two threads that both saw null create only
                // one instance.
                if(instance == null){
                    instance = new OeFlags();
                }
            }
        }
        return instance;
    }

    public void loadFlags(){
        XmlNode folder = null;
        settings = PropertyFactory.getInstance();
        try {
            // Every default goes through flagWriter, the change listener of flagStore, so it
            // becomes readable through activeFlags under the same name.
            flagWriter.visit( settings.boolProperty("log_protofolio", false));
            flagWriter.visit( settings.intProperty("cqg_collateral_inquiry_freq", 2));
            flagWriter.visit(settings.intProperty("cvsfix_timeout_interval",30));
            flagWriter.visit(settings.intProperty("accounts_limit_for_logging_ignored_sob_messages",5000));
            flagWriter.visit(settings.boolProperty("synthesize_CQG_differential_fill_after_refresh", false));
            flagWriter.visit(settings.stringProperty("allowed_FCMs", ""));
            flagWriter.visit(settings.boolProperty("get_CQG_UDS_form_qserver",false));
            flagWriter.visit(settings.boolProperty("get_OAK_strategyId_from_qserver",false));
            // outside PROD builds the flags are read from disk first; the server copy is the fallback.
            try {
                if(ProductConfig.getVersionType()!=VersionType.VERSION_TYPE_PROD){
                   folder = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + File.separator + "oe_flags.xml").load();
                }
                // Reached when the local file is skipped in PROD builds or its load returned null.
                if(folder==null){
                    LoadKey key = new LoadKey(ServerAPI.getInstance().getFirmId() + "/oe_flags.xml", true, true);
                    folder = ServerAPI.getInstance().readSetting(key);
                }
            } catch (Exception e) {
                // A failed read leaves folder null or at the local result, so the defaults
                // registered above stay in effect.
                e.printStackTrace();
            }

            if (folder != null) {
                // Saved elements are collected in a separate group first, so the active flags
                // change in a single copyFrom at the end.
                PropertyGroup savedProperties = new PropertyGroup();
                Vector children = folder.getChildren();
                Iterator iFlags = children.iterator();

                while (iFlags.hasNext()) {
                    folder = (XmlNode) iFlags.next();
                    try {
                        Property prop = settings.propertyFromElement(folder);
                        // Elements that propertyFromElement cannot turn into a Property are
                        // skipped.
                        if(prop!=null) {
                            savedProperties.getChangeListener().visit(prop);
                        }
                    } catch (Exception e1) {
                        // A bad element is only printed, so the remaining elements are still read.
                        e1.printStackTrace();
                    }
                }
                activeFlags.copyFrom(savedProperties.getModel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activeFlags and flagWriter are both taken from the same flagStore, which is why writes
     * through one are seen by reads through the other.
     */
    private OeFlags(){
        flagStore = new PropertyGroup();
        activeFlags = flagStore.getModel();
        flagWriter = flagStore.getChangeListener();
    }

    /**
     * Throws NoSuchFieldError if the name is unknown or is registered as another property class;
     * getInt and getString follow the same rule for their own classes.
     */
    public boolean getBoolean(String OEFlagName){
        Property prop = activeFlags.getProperty(OEFlagName);
        if(prop != null && prop instanceof BoolProperty){
            return (Boolean)prop.getValue();
        }else{
            throw new NoSuchFieldError("No such oeFlag could be found");
        }
    }

    public int getInt(String OEFlagName){
        Property prop = activeFlags.getProperty(OEFlagName);
        if(prop != null && prop instanceof IntegerSpinnerProperty){
            return (Integer)prop.getValue();
        }else{
            throw new NoSuchFieldError("No such oeFlag could be found");
        }
    }

    public String getString(String OEFlagName) {
        Property prop = activeFlags.getProperty(OEFlagName);
        if(prop != null && prop instanceof ComboProperty){
            return ((String)prop.getValue()).toString();
        }else{
            throw new NoSuchFieldError("No such oeFlag could be found");
        }
    }
}
