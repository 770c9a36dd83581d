/*
 * Binds a ticker to one named settings file. loadSettings reads TickerSettings2 from it on each
 * call, and saveSettings writes to it; close does nothing.
 */
package CVS.ticker;

import java.util.Objects;

class TickerLoader {

    private String settingsName;

    public TickerLoader(TickerPanel t, String key){
        Objects.requireNonNull(t);

        this.settingsName=key;
        // The result of this first load is discarded.
        TickerSettings2.load(key);
    }

    public void close(){
    }

    public TickerSettings2 loadSettings(){

        return TickerSettings2.load(settingsName);
    }

    public void saveSettings(TickerSettings2 settings){

        TickerSettings2.saveToFile(settings,settingsName);
    }
}//TickerLoader
