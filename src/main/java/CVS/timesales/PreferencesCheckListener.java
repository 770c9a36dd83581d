/*
 * Receives checkbox toggles from the time-and-sales preferences panel and writes each new state
 * into the matching boolean setting of that panel's settings container. Only four ids are handled:
 * Vertical scroll, Show Filters, enable_streaming and Show New Trades on Top; any other id is
 * ignored.
 */
package CVS.timesales;

import CVS.ComponentsV2.listener.CheckListener;
import CVS.properties.BoolProperty;

import java.util.Objects;

class PreferencesCheckListener implements CheckListener {
    final TimeSalesPreferencesPanel preferences;
    
    PreferencesCheckListener (TimeSalesPreferencesPanel panel) {
        // The panel is required up front, so a null panel fails here rather than on the first
        // toggle.
        preferences = Objects.requireNonNull(panel);
    }
    
    @Override
    public void checkPerformed (String id, boolean value) {
        
        // Ids are compared by reference
        if (id == "Vertical scroll") {
            ((BoolProperty)preferences.settings.getSettings().getProperty("Vertical scroll")).setValue(Boolean.valueOf(value));
        }else if (id == "Show Filters") {
            ((BoolProperty)preferences.settings.getSettings().getProperty("Show Filters")).setValue(Boolean.valueOf(value));
        }else if (id == "enable_streaming") {
            ((BoolProperty)preferences.settings.getSettings().getProperty("enable_streaming")).setValue(Boolean.valueOf(value));
        }else if (id == "Show New Trades on Top") {
            ((BoolProperty)preferences.settings.getSettings().getProperty("Show New Trades on Top")).setValue(Boolean.valueOf(value));
        }
        
    }
}
