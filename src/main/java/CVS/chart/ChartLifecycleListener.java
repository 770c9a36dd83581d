package CVS.chart;

/**
 * Notified by the chart frame when its window is activated or deactivated, and when new chart
 * settings are installed.
 */
public interface ChartLifecycleListener {
    void onFrameActivated();
    void onFrameDeactivated();
    void onConstraintsUpdated();
}
