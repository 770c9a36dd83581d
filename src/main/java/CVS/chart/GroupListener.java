/*
 * Callbacks for chart overlays being added, removed or changed, and for general changes.
 */
package CVS.chart;

public interface GroupListener
{
    public void onIndicatorAdded(ChartOverlay io);
    public void onIndicatorRemoved(ChartOverlay io);
    public void onIndicatorChanged(ChartOverlay io);
    public void onChanged();
}
