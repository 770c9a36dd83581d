package CVS.chart.vtc;

import CVS.chart.BoundsProvider;

/**
 * Host callback used by the VTC renderer to obtain live geometry.
 */
public interface VtcHost {

    /**
     * @return {@code true} when VTC may be shown.
     */
    public boolean isReady();

    /**
     * Returns the current live geometry provider of the host chart.
     *
     * @return chart paint geometry provider
     */
    public BoundsProvider getChartSource();

    /**
     * Requests repaint of the owning surface.
     */
    public void invalidate();

    /**
     * Notifies the host that the VTC bar under the cursor has changed.
     *
     * @param item currently selected VTC item, or {@code null}
     */
    public void onBarSelected(VtcBar item);

}
