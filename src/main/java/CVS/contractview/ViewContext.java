/*
 * Supplies view panels with the shared theme, the instrument listener list and a property map.
 */
package CVS.contractview;

import java.util.Map;

public interface ViewContext
{

    LookSettings getTheme();

    public InstrumentListenerList getSettings();
    
    Map getProperties();

    

}
