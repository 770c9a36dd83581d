package CVS.chart.vtc;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.VolumeBucket;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;

/**
 * Computes and caches the layout of the Volume / Trade vertical bars (VTC).
 *
 * <p>This component transforms volume / trade statistics into pixel-space
 * geometry that is consumed by rendering and hit-testing logic.</p>
 *
 * <h3>Lazy recomputation model</h3>
 * <p>All setters only mark the layout as <i>dirty</i>.
 * Actual recomputation is deferred until {@link #getItems()} is called.</p>
 */
class VtcLayout extends LifecycleObject {

    /** Contract whose volume data is being visualized */
    private Contract series;

    /** Start of visible volume axis (minimum volume value) */
    private long start;

    /** End of visible volume axis (maximum volume value) */
    private long end;

    /** Overall plot bounds inside the chart panel. */
    private Rectangle plotBounds;

    /** Top offset applied to the drawable bar area */
    private int topOffset;

    /** Bottom offset applied to the drawable bar area */
    private int bottomOffset;

    /** Minimum price value currently visible */
    private double minValue;

    /** Maximum price value currently visible */
    private double maxValue;

    /** Side of the chart where the VTC bars are aligned */
    private ScaleSide side;

    /** Whether volume visualization is enabled */
    private boolean volumeVisible;

    /** Whether trade-count visualization is enabled */
    private boolean tradesVisible;

    /** Source data buckets (price -> aggregated data) */
    private ObjectListView items;

    /**
     * Primary dirty flag.
     * <p>Set whenever any layout input changes.</p>
     */
    private boolean dirty;

    /** Reusable rectangle representing overall VTC drawing area */
    private Rectangle barBounds;

    /** Cached list of computed {@link VtcBar} instances */
    private ObjectList list = new ObjectList(0);

    /**
     * Creates a new VTC layout instance.
     */
    public VtcLayout() {
        // Both rectangles are created once and updated in place; getVtcBounds() hands out this
        // same barBounds instance.
        plotBounds = new Rectangle();
        barBounds = new Rectangle();
    }

    /**
     * Releases owned resources.
     */
    @Override
    public void release() {
        // Repeated calls are no-ops, so the list is released only once.
        if (isReleased2()) {
            return;
        }

        list.release();

        super.release();
    }

    /**
     * Returns the cached list of {@link VtcBar} instances,
     * rebuilding the layout if necessary.
     *
     * @return read-only view over cached {@link VtcBar} items
     */
    public ObjectListView getItems() {
        // dirty is cleared before rebuilding, so a build that throws is not retried on every call;
        // it runs again only after some input changes. A released layout returns its view without
        // rebuilding.
        if (dirty && !isReleased2()) {
            dirty = false;

            list.clear();
            // Emptied first so that when the layout cannot be built, the bounds are empty and
            // hit-testing rejects every point.
            barBounds.setBounds(0, 0, 0, 0);

            if (isReadyToBuild()) {
                buildVtc();
            }
        }

        return list.getView();
    }

    /**
     * @return the bounding rectangle of the entire VTC drawing area
     */
    public Rectangle getVtcBounds() {
        // The live instance. It reflects the last rebuild and is overwritten in place by the next
        // one, so callers must copy it to keep it.
        return this.barBounds;
    }

    /**
     * Determines whether all required layout inputs are available.
     *
     * <p>VTC computation requires:</p>
     * <ul>
     *   <li>At least one visualization mode enabled</li>
     *   <li>A non-empty volume range</li>
     *   <li>A non-null contract</li>
     *   <li>A source bucket list</li>
     *   <li>Non-empty plot dimensions</li>
     * </ul>
     *
     * @return {@code true} if layout can be rebuilt
     */
    private boolean isReadyToBuild() {
        return (volumeVisible || tradesVisible) && start != end && series != null && items != null && plotBounds.width > 0 && plotBounds.height > 0;
    }

    /**
     * Builds all {@link VtcBar} instances and computes their pixel geometry.
     *
     * <h4>Algorithm overview</h4>
     * <ol>
     *   <li>Determine horizontal plot region for bar placement</li>
     *   <li>Compute bar height from the pixel size of a single price step</li>
     *   <li>For each price bucket in the visible price range:
     *     <ul>
     *       <li>Project price to Y-axis</li>
     *       <li>Project volume / trades to X-axis</li>
     *       <li>Create {@link VtcBar} and add to cache</li>
     *     </ul>
     *   </li>
     * </ol>
     */
    private void buildVtc() {
        try {
            int xAxis;
            int start_x;
            int end_x;
            // Drawable band is the plot height minus both offsets. Example: y=10, height=200,
            // offsets 20/30 give y_top 30 and y_bottom 180.
            int y_bottom = plotBounds.y + plotBounds.height - bottomOffset;
            int y_top = plotBounds.y + topOffset;
            int bars_step_range;

            // Left of scale: bars grow leftward from xAxis across one plot width to the left of
            // plotBounds.x. Example: x=100, width=50 gives xAxis 95, start_x 50, end_x 99 and
            // barBounds x 50, width 49.
            if (this.side == ScaleSide.LEFT_OF_SCALE) {
                xAxis = plotBounds.x - 5;

                start_x = plotBounds.x - plotBounds.width;
                end_x = plotBounds.x - 1;
                barBounds.setBounds(start_x, y_top, end_x - start_x, y_bottom - y_top);
            } else {
                // Mirror image: start_x is the far end and end_x the near edge. Example: x=100,
                // width=50 gives xAxis 105, start_x 150, end_x 101 and barBounds x 101, width 49.
                xAxis = plotBounds.x + 5;

                start_x = plotBounds.x + plotBounds.width;
                end_x = plotBounds.x + 1;
                barBounds.setBounds(end_x, y_top, start_x - end_x, y_bottom - y_top);
            }

            // barBounds is already set when these checks return, so hit-testing keeps its area
            // while the list stays empty. A NaN or empty price range, the initial 0..0 included,
            // would give an infinite or NaN vScale.
            if (Double.isNaN(minValue) || Double.isNaN(maxValue) || Double.compare(minValue, maxValue) == 0) {
                return;
            }

            if (end == start) {
                return;
            }

            // Equal only when the plot width is 5; hScale would then be zero and every bar would
            // collapse onto xAxis.
            if (xAxis == start_x) {
                return;
            }

            if (y_bottom == y_top) {
                return;
            }

            double pixelsPerTick = series.getTickSize();

            // Whole ticks in the visible price range, e.g. 100.0..101.0 with tick size 0.25 gives
            // 4.
            int priceLevels = (int) Math.floor((maxValue - minValue) / pixelsPerTick);

            // half-height of a bar around its price line, limited to 0..3 pixels
            if (priceLevels > 1) {
                int vStep = (y_bottom - y_top) / priceLevels;

                // The result r gives a bar height of 2r+1 that never exceeds vStep, so
                // neighbouring price levels do not overlap: vStep 4 gives r=1 (height 3), 6 gives
                // 2 (height 5), 7 gives 3 (height 7); vStep 0 gives -1, clamped below.
                if (vStep % 2 == 0) {
                    bars_step_range = (vStep - 1) >> 1;
                } else {
                    bars_step_range = vStep >> 1;
                }
            } else {
                bars_step_range = 0;
            }

            if (bars_step_range < 0) {
                bars_step_range = 0;
            }

            if (bars_step_range > 3) {
                bars_step_range = 3;
            }

            int barHeight = (bars_step_range << 1) + 1;

            // vScale is negative because screen Y grows downward: minValue maps to y_bottom + 1
            // and maxValue to about y_top + 1 after the floor and +1 below.
            double vScale = (y_top - y_bottom) / (maxValue - minValue);
            // hScale is negative on the left side and positive on the right, so larger values
            // always move away from the scale. Volumes and trades share this one axis from start
            // to end.
            double hScale = (double) (start_x - xAxis) / (end - start);

            for (int i = 0; i < items.size(); i++) {
                VolumeBucket item = (VolumeBucket) items.get(i);

                // Buckets outside the visible price range get no bar; the list holds only visible
                // buckets, in source order.
                if (Double.compare(item.getPrice(), minValue) < 0 || Double.compare(item.getPrice(), maxValue) > 0) {
                    continue;
                }

                VtcBar vtb = new VtcBar(item);

                final int y = (int) Math.floor(y_bottom + (item.getPrice() - minValue) * vScale) + 1;

                // Only enabled modes get bounds; the other rectangle stays empty with height 0,
                // which the renderer skips.
                if (volumeVisible) {
                    int x = (int) Math.floor(xAxis + (item.getVolume() - start) * hScale);

                    // Orders the edges so the width is never negative, whichever side of end_x the
                    // value lands on; the bar is centred vertically on y.
                    if (x < end_x) {
                        vtb.setLeftBounds(x, y - bars_step_range, end_x - x, barHeight);
                    } else {
                        vtb.setLeftBounds(end_x, y - bars_step_range, x - end_x, barHeight);
                    }
                }

                if (tradesVisible) {
                    int x = (int) Math.floor(xAxis + (item.getTrades() - start) * hScale);

                    if (x < end_x) {
                        vtb.setRightBounds(x, y - bars_step_range, end_x - x, barHeight);
                    } else {
                        vtb.setRightBounds(end_x, y - bars_step_range, x - end_x, barHeight);
                    }
                }

                this.list.add(vtb);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "build VTC");
        }
    }

    /**
     * Enables or disables volume visualization.
     *
     * @param b visibility flag
     */
    public void setVolumeVisible(boolean b) {
        if (volumeVisible == b) {
            return;
        }
        volumeVisible = b;
        dirty = true;
    }

    /**
     * Enables or disables trade-count visualization.
     *
     * @param b visibility flag
     */
    public void setTradesVisible(boolean b) {
        if (tradesVisible == b) {
            return;
        }
        tradesVisible = b;
        dirty = true;
    }

    /**
     * Sets alignment side of VTC bars.
     *
     * @param side left or right scale alignment
     */
    public void setSide(ScaleSide side) {
        if (this.side == side) {
            return;
        }
        this.side = side;
        dirty = true;
    }

    /**
     * Sets plot bounds in panel coordinates.
     *
     * @param bounds plot rectangle
     */
    public void setPlotBounds(Rectangle bounds) {
        // bounds must not be null; its values are copied, so later changes to the caller's
        // rectangle do not reach the layout.
        if (plotBounds.equals(bounds)) {
            return;
        }
        plotBounds.setBounds(bounds);
        dirty = true;
    }

    /**
     * Sets vertical offsets inside plot area.
     *
     * @param topOffset    top offset
     * @param bottomOffset bottom offset
     */
    public void setOffsets(int topOffset, int bottomOffset) {
        if ((this.topOffset == topOffset) && (this.bottomOffset == bottomOffset)) {
            return;
        }
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        dirty = true;
    }

    /**
     * Sets visible price range.
     *
     * @param min minimum price
     * @param max maximum price
     */
    public void setRange(double min, double max) {
        // Double.compare treats NaN as equal to NaN, so repeating a NaN range does not mark the
        // layout dirty.
        if (Double.compare(minValue, min) == 0 && Double.compare(maxValue, max) == 0) {
            return;
        }
        minValue = min;
        maxValue = max;
        dirty = true;
    }

    /**
     * Sets visible volume range.
     *
     * @param start minimum volume
     * @param end   maximum volume
     */
    public void setTimeRange(long start, long end) {
        // Range of the horizontal axis; volumes and trade counts are both scaled against it.
        if (this.start == start && this.end == end) {
            return;
        }
        this.start = start;
        this.end = end;
        dirty = true;
    }

    /**
     * Binds layout to a contract.
     *
     * @param series contract instance
     */
    public void setSeries(Contract series) {
        // Passing null always marks dirty, even when no contract was set.
        if (this.series != null && series != null && this.series.equals(series)) {
            return;
        }
        this.series = series;
        dirty = true;
    }

    /**
     * Sets source data buckets.
     *
     * @param newItems bucket list
     */
    public void setItems(ObjectListView newItems) {
        // Always marks dirty, even for the same view, so contents that changed in place are
        // rebuilt on the next getItems().
        this.items = newItems;
        dirty = true;
    }

}
