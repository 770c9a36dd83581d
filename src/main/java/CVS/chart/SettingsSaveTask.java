/*
 * Runs on its own worker thread, started by saveIfDirty. It builds a "settings" root with one
 * "indicator" child per cache entry, each holding the escaped type name as "id" and the stored
 * snapshot as its child. It writes this root to indicators_settings.xml, the file loadSettings
 * reads back.
 */
package CVS.chart;

import CVS.quotes.ServerAPI;
import CVS.util.DoubleStrings;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Objects;

/**
 * Performs the XML generation and write operation to the disk.
 */
class SettingsSaveTask extends WorkerThread{
    /**
     * Cache reference.
     */
    final IndicatorSettingsCache owner;

    /**
     * Constructor with thread name.
     */
    SettingsSaveTask(IndicatorSettingsCache cache, String threadName){
        super(threadName);
        this.owner = Objects.requireNonNull(cache);
    }

    /**
     * XML generator and cache save.
     */
    @Override public void doWork(){
        XmlNode root = new XmlNode("settings");
        Enumeration keys = owner.entries.keys();
        while(keys.hasMoreElements()){
            String name = (String) keys.nextElement();
            IndicatorSettingsHolder h = (IndicatorSettingsHolder) owner.entries.get(name);
            XmlNode e = new XmlNode("indicator");
            // Escaped here and unescaped in loadSettings, so type names survive the round trip as
            // attribute values.
            e.setAttribute("id", DoubleStrings.escapePseudoAscii(name));
            e.addChild(h.settings);
            root.addChild(e);
        }
        ServerAPI.getInstance().writeSettings("indicators_settings.xml", true, root);
    }
}
