/*
 * Writes the current recap settings as XML to the server settings store on a worker thread, under
 * the same key that RecapSettings.loadSettings reads.
 */
package CVS.trades.recap2;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import CVS.quotes.LoadKey;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

import java.util.Objects;

class SaveSettingsTask extends WorkerThread {

    final RecapSettings settings;

    SaveSettingsTask ( RecapSettings settings, String name ) {
        super (name);
        Objects.requireNonNull(settings);
        this.settings = settings;
    }

    @Override
    protected void doWork() {
        try {
            // Built when the thread runs, so it reflects the settings at that moment; failures are
            // reported, not thrown.
            XmlNode xmlList = settings.buildElement();
            ServerAPI.getInstance().writeSetting(new LoadKey(
                "trdes_recap.xml", false, true), 
                xmlList
            );
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Save TradeRecap Settings");
        }
    }
}
