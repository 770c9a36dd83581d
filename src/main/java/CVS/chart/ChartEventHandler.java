/*
 * A callback told of selection changes, of triggers with a TriggerMode, and of chart changes.
 */
package CVS.chart;

public interface ChartEventHandler {
	void onSelectionChanged();
	void onTrigger(TriggerMode mode);
	void onChartChanged(AbstractChart chart);
}
