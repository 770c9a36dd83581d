/*
 * A scheduled task that calls resumeCharts on its FrontChartHelper, so each tracked stock chart is
 * reloaded.
 */
package CVS.chart;

import java.util.Objects;

class EnableChartsTask extends CVS.util.RunnableTask
{
	final FrontChartHelper owner;

	EnableChartsTask(FrontChartHelper owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	protected void execute()
	{
		owner.resumeCharts();
	}
}
