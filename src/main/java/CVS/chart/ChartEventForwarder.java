/*
 * Forwards zoom events to a DrawGroup. Hit testing goes to isOverZoomArea, onZoom to
 * scrollLimitsAt and onUnzoom to scrollAxesAt, each with the point and amount unchanged.
 */
package CVS.chart;

import CVS.q.c.zoom.ZoomListener;

class ChartEventForwarder
        implements ZoomListener {
    final DrawGroup owner;

    ChartEventForwarder(DrawGroup panel) {
        super();
        this.owner = panel;
    } // ()

    @Override
    public boolean contains(int x, int y) {
        return owner.isOverZoomArea(x, y);
    } // contains()

    @Override
    public void onZoom(int x, int y, int amount) {
        owner.scrollLimitsAt(x, y, amount);
    } // onZoom()

    @Override
    public void onUnzoom(int x, int y, int amount) {
        owner.scrollAxesAt(x, y, amount);
    } // onUnzoom()

}
