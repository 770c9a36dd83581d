/*
 * Builds an AbstractChart from either a ChartDescriptor or a SpreadDescriptor, given the same data
 * source, mode flags and settings.
 */
package CVS.chart;

public interface ChartFactoryHook
{
	public abstract AbstractChart createChart(ChartDescriptor chartDescriptor, DataSource2 dataSource2, ModeFlags modeFlags, ChartSettings2 chartSettings2);

	public abstract AbstractChart createChart(SpreadDescriptor spreadDescriptor, DataSource2 dataSource2, ModeFlags modeFlags, ChartSettings2 chartSettings2);
}
