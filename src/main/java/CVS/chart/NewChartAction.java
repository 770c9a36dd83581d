/*
 * Runs the chart frame's "New Chart" action each time the task is executed.
 */
package CVS.chart;

import java.util.Objects;

class NewChartAction
    extends CVS.util.RunnableTask
{
    final ChartFrame toolbar;
    NewChartAction( ChartFrame toolbar )
    {
        super();
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void execute()
    {
        toolbar.performAction( "New Chart" );
    }
}
