package CVS.chart;

import CVS.q.c.hotkeys.HotkeyDispatcher;

/**
 * Model behind a chart panel: named flags and overrides, keyed entries, reset, refresh and
 * lifecycle listeners.
 */
public interface ChartPanelModel {
    String getName();
    String getDescription();
    boolean isEnabled();
    ChartSettings getChartSettings();
    HotkeyDispatcher getHotkeys();
    
    void setFlag(String key, boolean value);
    boolean isFlagSet(String key);
    void setOverride(String key, boolean value);
    
    void addEntry(String key, String label, String value);
    void removeEntry(String key);
    
    // lifecycle
    void reset();
    void refresh();
    
    // listeners
    void addListener(ChartLifecycleListener listener);
    void removeListener(ChartLifecycleListener listener);

    // Whether the chart's source is being moved. Nothing in this build sets it.
    default boolean isSourceMoving() {
        return false;
    }
}
