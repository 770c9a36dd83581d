/*
 * A deferred task posted by ChartLayerPane that rebuilds the pane's layers, unless the pane was
 * released before the task ran.
 */
package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

class PaneRebuildTask extends RunnableTask
{
	final ChartLayerPane pane;

	PaneRebuildTask(ChartLayerPane pane)
	{
		Objects.requireNonNull(pane);
		this.pane = pane;
	}

	public void execute()
	{
		if (pane.isReleased())
			return;

		pane.rebuildLayers();
	}
}
