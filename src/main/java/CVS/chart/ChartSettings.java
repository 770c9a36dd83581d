package CVS.chart;

/**
 * What the user may do from the menus of a chart's indicator and overlay panels. Everything is
 * allowed until the owner turns it off.
 */
public class ChartSettings {
    public boolean canShowProperties = true;
    public boolean canRemove = true;
    public boolean addIndicatorEnabled = true;
    // Whether the chart's optional layers (volume/trade clusters) may be shown.
    public boolean enabled = true;
}
