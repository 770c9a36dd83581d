/*
 * A scheduled task that calls pauseCharts on its FrontChartHelper, so each tracked stock chart is
 * suspended.
 */
package CVS.chart;

import java.util.Objects;

class DisableChartsTask extends CVS.util.RunnableTask
{
	final FrontChartHelper owner;

	DisableChartsTask(FrontChartHelper owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	protected void execute()
	{
		owner.pauseCharts();
	}
}
