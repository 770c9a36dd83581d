/*
 * A ValueProvider that is also told when a plot view changes.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

public interface PlotListener extends ValueProvider
{
    public void onPlotChanged(ObjectListView plot);
}
