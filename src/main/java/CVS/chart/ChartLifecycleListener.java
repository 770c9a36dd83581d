package CVS.chart;

/**
 * Notified when a chart starts, stops and closes.
 */
public interface ChartLifecycleListener {
    void onStart();
    void onStop();
    void onClose();
}
