package CVS.chart.vtc;

import CVS.quotes.VolumeBucket;

import java.awt.Rectangle;

/**
 * Mutable view object representing a single Volume bucket
 * together with its computed rendering bounds.
 *
 * <p>
 * This class represents a <b>logical histogram bar</b> at a specific
 * price level. It combines:
 * </p>
 * <ul>
 *     <li><b>Domain data</b> - {@link VolumeBucket}</li>
 *     <li><b>Layout geometry</b> - pixel bounds for rendering</li>
 * </ul>
 */
class VtcBar {

    /**
     * Underlying volume data bucket for a specific price level.
     */
    private VolumeBucket item;

    /**
     * Pixel bounds of the <b>volume histogram bar</b>.
     *
     * <p>
     * Represents the rectangle used for:
     * </p>
     * <ul>
     *     <li>Rendering volume bars</li>
     *     <li>Tooltip hit-testing</li>
     * </ul>
     */
    private Rectangle leftBounds;

    /**
     * Pixel bounds of the <b>trade histogram bar</b>, used for rendering
     * trade bars.
     */
    private Rectangle rightBounds;

    /**
     * Creates a new VTC item wrapper for the given {@link VolumeBucket}.
     *
     * @param item underlying volume data bucket
     */
    public VtcBar(VolumeBucket item) {
        // The bucket is kept by reference; both bounds start empty (0,0,0,0) until the layout sets
        // them, and empty bounds are neither painted nor hit.
        this.item = item;
        leftBounds = new Rectangle();
        rightBounds = new Rectangle();
    }

    // getters / setters

    public VolumeBucket getItem() {
        return item;
    }

    /**
     * Returns the live rectangle that setLeftBounds changes in place; the renderer and the
     * hit-test read it directly.
     */
    public Rectangle getLeftBounds() {
        return leftBounds;
    }

    public void setLeftBounds(int x, int y, int w, int h) {
        leftBounds.setBounds(x, y, w, h);
    }

    public Rectangle getRightBounds() {
        return rightBounds;
    }

    public void setRightBounds(int x, int y, int w, int h) {
        rightBounds.setBounds(x, y, w, h);
    }

}
