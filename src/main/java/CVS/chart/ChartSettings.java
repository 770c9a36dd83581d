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

    // Entries of the chart's view popup menu.
    public boolean showChartTypeItem = true;
    public boolean showIntervalItem = true;
    public boolean showStyleItem = true;
    public boolean showSettingsItem = true;
    public boolean showPositionItem = true;
    public boolean showContinuationItem = true;
    public boolean showPackItem = true;
    // Whether the content pane may add its own entries to the chart's popup menus.
    public boolean allowMenuContributions = true;
    // Whether the chart's popup menus open at all.
    public boolean popupEnabled = true;
    // Whether text and graphic annotations may be selected on the chart.
    public boolean textSelectable = true;
    public boolean graphicSelectable = true;
    // Whether new chart settings replace the trading panels of the settings in use.
    public boolean overrideTradingSettings = false;
}
