package CVS.chart;

/**
 * A marker of a chart pane: an enabled flag with a toggle, an update call, and the lowest and
 * highest values it shows (NaN when none), which widen the pane's value range.
 */
interface Toggleable {
    boolean isEnabled();
    void toggle();
    void update();
    double getMinValue();
    double getMaxValue();
    /** Whether the pane's module is active. */
    boolean isActive();
    /** Refreshes the layers the marker draws. */
    void refreshLayers();
}
