/*
 * Turns mouse positions over the payoff canvas into one shared crosshair point and pushes that
 * point to the canvas, the chart panel and the overlay. The constructor attaches a MouseTracker to
 * the canvas, and that tracker calls updateCursor and clearCursor. updateCursor clamps the pixel
 * position to the plot area, converts it through the AxisMapper and reuses a single
 * CrosshairPoint, so every view holds the same object and sees later moves. After release,
 * updateCursor returns at once because owner is null, and clearCursor only resets the point.
 */
package CVS.whatif.plotter;

import CVS.LifecycleObject;

class CrosshairController extends LifecycleObject {
    private AxisMapper owner;
    private PayoffCanvas chart;
    private WhatIfChartPanel axisView;
    private PlotOverlay tableView;
    private MouseTracker mouseTracker;
    private CrosshairPoint point;

    public CrosshairController(AxisMapper theOwner, PayoffCanvas theChart, WhatIfChartPanel theAxisView,
            PlotOverlay theTableView) {
        this.owner = theOwner;
        this.chart = theChart;
        this.axisView = theAxisView;
        this.tableView = theTableView;
        this.point = null;

        // Without a canvas no tracker is created, so the crosshair moves only when updateCursor is
        // called directly.
        if (chart != null) {
            this.mouseTracker = new MouseTracker(this);
            this.chart.addMouseListener(this.mouseTracker);
            this.chart.addMouseMotionListener(this.mouseTracker);
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        if (chart != null) {
            chart.removeMouseListener(mouseTracker);
            chart.removeMouseMotionListener(mouseTracker);
            mouseTracker = null;
        }

        this.point = null;
        this.chart = null;
        this.axisView = null;
        this.tableView = null;
        this.owner = null;
        super.release();
    }

    /**
     * Example: with left 10 and right 410, x 500 is clamped to 410 and x -5 to 10; the clamped
     * pixels, not the raw ones, are stored and converted.
     */
    final void updateCursor(int theX, int theY) {
        AxisMapper owner = this.owner;
        if (owner == null) {
            return;
        }

        PixelRange pixels = owner.getPixels();

        //Clip the point's pixel coordinates to the drawing area
        theX = Math.max(Math.min(theX, pixels.getRight()), pixels.getLeft());
        theY = Math.max(Math.min(theY, pixels.getBottom()), pixels.getTop());

        //Determine the chart coordinates of the point
        double valueX = owner.toValueX(theX);
        double valueY = owner.toValueY(theY);

        // The first update creates the point; later updates change it in place through the
        // synchronized set method, so the views keep a valid reference.
        if (point == null) {
            point = new CrosshairPoint(theX, theY, valueX, valueY);
        } else {
            point.set(theX, theY, valueX, valueY);
        }

        // Each view is copied into a local and checked for null, so the views release has cleared
        // are skipped.
        PayoffCanvas chart = this.chart;
        if (chart != null) {
            chart.setCrossMarker(point);
        }

        WhatIfChartPanel axisView = this.axisView;
        if (axisView != null) {
            axisView.setCrossMarker(point);
        }

        PlotOverlay tableView = this.tableView;
        if (tableView != null) {
            tableView.setCrossMarker(point);
        }
    }

    /**
     * The point is cleared first, so hasCursor is already false when the views remove their
     * markers.
     */
    final void clearCursor() {
        this.point = null;

        PayoffCanvas chart = this.chart;
        if (chart != null) {
            chart.clearCrossMarker();
        }

        WhatIfChartPanel axisView = this.axisView;
        if (axisView != null) {
            axisView.clearCrossMarker();
        }

        PlotOverlay tableView = this.tableView;
        if (tableView != null) {
            tableView.clearCrossMarker();
        }
    }

    final boolean hasCursor() {
        return ( this.point != null );
    }
}
