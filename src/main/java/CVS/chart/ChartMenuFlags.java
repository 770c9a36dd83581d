package CVS.chart;

/**
 * Which entries the chart's view popup shows. Every entry is shown unless a caller turns it off.
 */
public class ChartMenuFlags {
	public boolean showChartTypes = true;
	public boolean showViews = true;
	public boolean showChangeContract = true;
	public boolean showAddAlarm = true;
	public boolean showChartSettings = true;
	public boolean showScrollMenu = true;
	public boolean showOverlayMenu = true;

	public boolean showChartTypeItem = true;
	public boolean showIntervalItem = true;
	public boolean showStyleItem = true;
	public boolean showSettingsItem = true;
	public boolean showPositionItem = true;
	public boolean showContinuationItem = true;
	public boolean showPackItem = true;
}
