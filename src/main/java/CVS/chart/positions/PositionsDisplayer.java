/*
 * Draws position markers over a price chart and reports the price range they span. Markers are
 * rebuilt from the order-entry position snapshot when the order source reports a position or list
 * change, and when the first or last bar of the plot model changes. An order with a timestamp is
 * placed on a bar found by its local time, then merged into a matching marker on that bar or given
 * a new one. paint hides every marker, then re-anchors and shows those whose bar is in the plot
 * model; draw and the mouse handlers act only on markers left visible. update scans the same
 * markers for minValue and maxValue, and paint and rebuildMarkers synchronize on this instance.
 */
package CVS.chart.positions;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.FontSizeController;
import CVS.chart.InteractionMode;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.StateFlags;
import CVS.chart.orderentry.ValueListener;
import CVS.chart.orderentry.Widget;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CompositeNetPosition;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorDestination;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.NoSuchElementException;

/**
 * Layer responsible for rendering position markers.
 */
public class PositionsDisplayer extends LifecycleObject implements ValueListener, Widget {

    /** Order entry data source providing positional data. */
    private OrderEntryDataSource orderDataSource;

    /** Data source providing price bar data. */
    private DataSource2 dataSource;

    /** Font used for drawing markers. */
    private Font font;

    /** Marker registry and renderer. */
    private PositionMarkers markers;

    /** Chart settings. */
    private ChartSettings2 context;

    /** Current minimum value displayed by the layer. */
    private double minValue;

    /** Current maximum value displayed by the layer. */
    private double maxValue;

    /** First bar of the visible plot model. */
    private Object firstPosition;

    /** Last bar of the visible plot model. */
    private Object lastPosition;

    /** Cached drawing area bounds. */
    private Rectangle bounds;

    /** Chart layout host providing plot geometry. */
    private ChartLayoutHost panel;

    /**
     * Creates a position displayer layer.
     *
     * @param panel       chart layout host.
     * @param context     chart settings.
     * @param orderSource order entry data source.
     * @param dataSource  price bar data source.
     */
    public PositionsDisplayer(ChartLayoutHost panel, ChartSettings2 context, OrderEntryDataSource orderSource, DataSource2 dataSource) {
        this.panel = panel;
        this.context = context;
        this.orderDataSource = orderSource;
        this.dataSource = dataSource;
        this.firstPosition = null;
        this.lastPosition = null;
        // One rectangle is kept for the layer's lifetime; paint reshapes it with setBounds each
        // frame and hands the same object to every marker.
        this.bounds = new Rectangle();

        // Prepare font used for marker rendering.
        this.font = FontFactory.deriveFontByStyle(panel.getFontSizeController().getFont(), FontStyle.STYLE_BOLD);
        // NaN means the layer adds nothing to the chart's range until update finds a marker price.
        this.maxValue = Double.NaN;
        this.minValue = Double.NaN;

        // Create the container responsible for maintaining markers.
        markers = new PositionMarkers();

        // Apply initial context.
        attach(context);

        // Register for order entry updates and perform initial rebuild.
        orderSource.addListener(this);
        // Listener is registered before the first rebuild, so markers reflect the current snapshot
        // without waiting for the first change notification.
        rebuildMarkers();
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        // Guard makes repeated release calls no-ops.
        if (isReleased2()) return;
        // Unregistering first stops onPositionChanged and onListChanged from calling refresh while
        // fields are being cleared.
        orderDataSource.removeListener(this);
        markers.release();
        // With context and dataSource null, rebuildMarkers returns at once and paint and update
        // stop early; panel is kept.
        font = null;
        dataSource = null;
        orderDataSource = null;
        context = null;
        super.release();
    }

    /**
     * Forwards the given settings to all markers.
     */
    @Override
    public void detach(ChartSettings2 c) {
        // Tolerates a call made before the marker registry exists.
        if (markers == null) return;

        int count = markers.getCount();

        for (int i = 0; i < count; i++) {
            PositionMarker marker = markers.getMarker(i);
            if (marker == null) continue;
            // Null slots in the registry are skipped; every other marker receives the given
            // settings through updateHandle.
            marker.updateHandle(c);
        }
    }

    /**
     * Applies new context to the displayer and associated markers.
     */
    @Override
    public void attach(ChartSettings2 context) {
        // After release the settings are ignored, so context stays null and rebuilds stay
        // disabled.
        if (isReleased2()) return;
        // Stored before the markers check so the next rebuildMarkers uses these settings even when
        // no marker can be updated now.
        this.context = context;
        if (markers == null) return;
        int count = markers.getCount();

        for (int i = 0; i < count; i++) {
            PositionMarker marker = markers.getMarker(i);
            if (marker == null) continue;
            marker.setChart(context);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAccountChanged(AccountDescription account) {
    }

    /** {@inheritDoc} */
    @Override
    public void onPositionChanged(NetPosition position) {
        refresh();
    }

    /** {@inheritDoc} */
    @Override
    public void onListChanged(ObjectListView list) {
        refresh();
    }

    // ---------------------------------------------------------------------------
    // Rendering

    /** {@inheritDoc} */
    @Override
    public synchronized void paint(Graphics graphics, InteractionMode mode) {
        if (isReleased2()) return;
        DataSource2 source = dataSource;
        if (source == null) return;
        // Drawing proceeds only when isEmpty() reports true; refreshBoundaries and rebuildMarkers
        // use the same gate, so markers are built and drawn under one condition.
        if (source.isEmpty() == false) return;
        ChartLayoutHost layout = panel;
        if (layout == null) return;
        // May rebuild the markers when the visible window moved, before any of them is positioned
        // below.
        refreshBoundaries();
        double minValue = layout.getMin();
        double maxValue = layout.getMax();
        // Equal bounds would make the vertical scale below infinite.
        if (Double.compare(minValue, maxValue) == 0) return;

        Rectangle plot = layout.getBounds();
        Insets insets = layout.getInsets();
        int barWidth = layout.getWidth();
        int barGap = layout.getY();
        int leftPadding = layout.getX();
        Rectangle clipBounds = graphics.getClipBounds();
        Rectangle clip = plot;

        // Clip becomes the overlap of the current clip and the plot; if they do not overlap, the
        // whole plot is used.
        if (clipBounds != null && clipBounds.intersects(clip)) {
            clip = clipBounds.intersection(clip);
        }

        graphics.setClip(clip.x, clip.y, clip.width, clip.height);

        try {
            updateFont();
            int count = markers.getCount();

            // Hiding everything first leaves markers whose bar is no longer in the plot model
            // hidden, so the later loops and draw skip them.
            for (int i = 0; i < count; i++) {
                markers.getMarker(i)
                        .setVisible(false);
            }

            int left = plot.x + insets.left;
            int right = (plot.x + plot.width) - insets.right;
            int top = plot.y + insets.top;
            int bottom = (plot.y + plot.height) - insets.bottom;
            bounds.setBounds(left, top, right - left, bottom - top);
            // Pixels per price unit: a 200 px tall area with min 100 and max 150 gives 4, so a
            // marker at 125 sits 100 px above bottom.
            double scale = (bottom - top) / (maxValue - minValue);
            ObjectListView bars = source.getSettings()
                    .getPlotModel();

            for (int i = 0; i < bars.size(); i++) {
                PriceBar bar = (PriceBar) bars.get(i);
                ObjectList markerList = markers.getMarkers(bar);
                if (markerList == null) continue;

                for (int j = 0; j < markerList.size(); j++) {
                    PositionMarker marker = (PositionMarker) markerList.get(j);
                    marker.setVisible(true);

                    // Centre of bar i: with left 10, gap 2, width 8 and padding 5, bar 3 gives 10
                    // + 3 * 10 + 4 + 5 = 49.
                    marker.setAnchor(
                            left + (((i * (barGap + barWidth))) + (barWidth >> 1)) + leftPadding,
                            bottom - ((int) (((marker.getAveragePrice() - minValue)) * scale)),
                            bounds,
                            font,
                            graphics.getFontMetrics(font)
                    );
                }
            }

            // Painting waits until every visible marker has its anchor, then draws only those
            // flagged visible.
            for (int i = 0; i < count; i++) {
                PositionMarker marker = markers.getMarker(i);
                if (marker.getVisible()) marker.paint(graphics, mode, bounds, font);
            }
        } catch (IndexOutOfBoundsException ignored) {
        } catch (Throwable exception) {
            // Other failures are reported; an IndexOutOfBoundsException is dropped without a
            // report. Either way painting stops and the clip is restored below.
            ErrorReporter.report(exception, getClass(), "Legacy Positions Displayer -> paint");
        }

        // Restores the caller's clip; a null original means no clip at all.
        if (clipBounds != null) {
            graphics.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        } else {
            graphics.setClip(null);
        }
    }

    /**
     * Keeps the marker font synchronized with the chart font settings.
     */
    private void updateFont() {
        ChartLayoutHost layout = panel;
        if (layout == null) return;
        FontSizeController fontController = layout.getFontSizeController();
        Font baseFont = fontController.getFont();
        // Font is re-derived when the size differs exactly or the family changed, e.g. a chart
        // size of 12 against an 11-point marker font yields a new bold 12-point font.
        if (Float.compare(font.getSize2D(), fontController.getSize()) != 0 || !FontFactory.isSameFamily(font, baseFont)) {
            font = FontFactory.deriveFontBySizeAndStyle(baseFont, fontController.getSize(), FontStyle.STYLE_BOLD);
        }

    }

    /**
     * Paints tooltip handles for each visible marker.
     */
    @Override
    public void draw(Graphics graphics) {
        ChartLayoutHost layout = panel;
        if (layout == null) return;
        // Font is synced before handles are drawn so their text matches the markers painted this
        // frame.
        updateFont();
        Rectangle plot = layout.getBounds();
        Rectangle clipBounds = graphics.getClipBounds();
        Rectangle clip = plot;
        // Same clip narrowing as in paint.
        if (clipBounds != null && clipBounds.intersects(clip)) {
            clip = clipBounds.intersection(clip);
        }
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);

        try {
            int count = markers.getCount();

            // Only markers that the last paint pass placed and flagged visible get a handle.
            for (int i = 0; i < count; i++) {
                PositionMarker marker = markers.getMarker(i);
                if (marker == null || marker.getVisible() == false) continue;

                marker.paintHandle(graphics, font);
            }
        } catch (Throwable exception) {
            // Failures are reported and the clip is still restored.
            ErrorReporter.report(exception, getClass(), "Legacy Positions Displayer -> paint tooltips");
        }

        // A null original clip clears the clip, matching paint's explicit branch.
        graphics.setClip(clipBounds);
    }

    /**
     * Requests a rebuild and repaint of the positional markers.
     */
    private void refresh() {
        // Rebuild happens before the repaint request so the next frame draws the new marker set;
        // without a layout only the rebuild runs.
        rebuildMarkers();
        ChartLayoutHost layout = panel;
        if (layout != null) layout.requestRepaint();
    }

    /**
     * Updates cached boundary references and triggers a rebuild when the visible window changes.
     */
    private void refreshBoundaries() {
        DataSource2 source = dataSource;
        if (source == null) return;

        // Same isEmpty gate as paint; otherwise the cached ends are left untouched.
        if (source.isEmpty() == false) {
            return;
        }

        if (isReleased2()) return;
        SeriesAccessor series = source.getSettings();
        boolean needsRebuild = false;
        ObjectListView bars = series.getPlotModel();

        // Ends are compared by reference, so a different bar object in the same slot still counts
        // as a change and triggers a rebuild.
        if (bars.size() > 0) {
            try {
                if (firstPosition != bars.first()) {
                    firstPosition = bars.first();
                    needsRebuild = true;
                }

                if (lastPosition != bars.last()) {
                    lastPosition = bars.last();
                    needsRebuild = true;
                }
            } catch (NoSuchElementException exception) {
                // When first or last fails despite a positive size, both cached ends are reset so
                // the rebuild starts clean, and the error is reported locally.
                if (firstPosition != null) {
                    firstPosition = null;
                    needsRebuild = true;
                }

                if (lastPosition != null) {
                    lastPosition = null;
                    needsRebuild = true;
                }

                ErrorReporter.report(
                        exception,
                        getClass(),
                        "Legacy Positions Displayer -> assure graphical positions in viewPort ",
                        false,
                        ErrorDestination.LOCAL
                );
            }
        } else {
            // An empty plot model clears the cached ends; the rebuild that follows clears the
            // markers.
            if (firstPosition != null) {
                firstPosition = null;
                needsRebuild = true;
            }

            if (lastPosition != null) {
                lastPosition = null;
                needsRebuild = true;
            }
        }

        // Rebuilding only on a change keeps repeated paint and update calls over an unchanged
        // window cheap.
        if (needsRebuild) rebuildMarkers();
    }

    /**
     * Rebuilds marker collections based on the current positions and data window.
     */
    private synchronized void rebuildMarkers() {
        ChartSettings2 context = this.context;
        if (context == null) return;
        DataSource2 source = dataSource;
        if (source == null) return;

        // Registry is cleared before the remaining checks, so every early return below leaves no
        // markers at all.
        markers.clearAll();

        if (source.isEmpty() == false) {
            return;
        }

        if (isReleased2()) return;

        // getPositionSet may be absent; missing positions, a zero count or disabled order entry
        // leave the registry empty.
        NetPosition position = orderDataSource.getPositionSet();
        if (position == null || source.isEmpty() == false || source.getCount() == 0 ||
                (context.getOrderEntrySettings().isEnabled() == false)) {
            return;
        }

        ObjectListView bars = source.getSettings()
                .getPlotModel();
        // Caching the ends here stops refreshBoundaries from triggering a second rebuild for the
        // same window.
        firstPosition = bars.first();
        lastPosition = bars.last();

        if (firstPosition == null || lastPosition == null) {
            return;
        }

        // Indices bound the time lookup and pick the first visible bar used as a boundary and
        // cutoff.
        int startIndex = source.indexOf((PriceBar) firstPosition);
        int endIndex = source.indexOf((PriceBar) lastPosition);
        boolean groupOrders = false;
        StateFlags flags = source.getFlags();

        if (flags != null) {
            // Any one flag turns on grouping, which merges same-price orders on a bar without
            // asking the marker for compatibility.
            groupOrders = flags.isSelectable() || flags.isVisible() || flags.isActive();
        }

        ObjectListView snapshot = position.getPositionSnapshot();

        if (snapshot == null) {
            return;
        }

        // Determine whether positions outside of the current timeframe should still be shown.
        boolean showOutside = context.getOrderEntrySettings()
                .getBoolean("Show Orders And Positions Outside Visible Timeframe");
        // Holding the list's monitor keeps code that also locks this list from changing it while
        // the snapshot is walked.
        synchronized (snapshot.getList()) {
            for (int i = 0; i < snapshot.size(); i++) {
                OrderEntry order = (OrderEntry) snapshot.get(i);
                if (order == null) continue;
                Timestamp2 timestamp = order.getTimestamp();
                if (timestamp == null) continue;
                long time = timestamp.getLocalTime();
                // Bar lookup is limited to indices startIndex through endIndex; a null result
                // falls through to the boundary handling below.
                PriceBar bar = source.getRange(time, startIndex, endIndex);

                // An order whose time falls outside the visible range is attached to a boundary
                // bar. It goes to the source's last bar when it is later than that bar. It goes
                // to the first visible bar when it is earlier than that bar. The second check wins
                // when both hold. If neither holds, the order is skipped.
                if (bar == null) {
                    // Attach orders outside the visible range to the nearest boundary bar.
                    PriceBar boundaryBar = source.getLast();
                    if (boundaryBar == null) continue;
                    // With the last bar at 1000 and the first visible bar at 400, time 1200 goes
                    // to the last bar, time 300 to the first visible bar and time 700 is skipped.
                    if (time > boundaryBar.openInterest) bar = boundaryBar;

                    PriceBar firstVisible = source.getItem(startIndex);
                    if (firstVisible == null) continue;
                    if (time < firstVisible.openInterest) bar = firstVisible;

                    if (bar == null) continue;
                }

                boolean beforeVisible = false;
                PriceBar startBar = source.getItem(startIndex);

                // Orders at or before the first visible bar, or with no such bar, count as before
                // the window and merge more freely below.
                if (startBar == null || time <= startBar.openInterest) {
                    beforeVisible = true;
                }

                boolean added = false;
                ObjectList markerList = markers.getMarkers(bar);

                if (markerList != null) {
                    for (int j = 0; j < markerList.size(); j++) {
                        PositionMarker marker = (PositionMarker) markerList.get(j);

                        // A marker on the same bar takes the order when getPriceFormat equals the
                        // order's price and grouping is on, the order is before the window, or the
                        // marker reports it compatible; the first such marker wins.
                        if (marker.getPriceFormat()
                                .equals(order.getPrice()) && (groupOrders || beforeVisible || marker.isCompatible(order))) {
                            marker.addOrder(order);
                            added = true;
                            break;
                        }
                    }
                }

                if (added == false) {
                    // Otherwise the order starts its own marker registered under this bar.
                    PositionMarker marker = new PositionMarker(panel, order, orderDataSource, context);
                    markers.addMarker(bar, marker);
                }
            }
        }

        // Update net quantity information after new orders are aggregated.
        updateNetQuantity(position);

        // When outside positions are hidden, filter markers by the first visible bar's time.
        if (!showOutside) {
            // A missing first visible bar skips the filtering, leaving every built marker in
            // place.
            PriceBar bar = source.getItem(startIndex);
            if (bar == null) return;
            // Cutoff is the first visible bar's time; TimeAfterFilter matches only bars strictly
            // later than it, so a bar at exactly the cutoff does not match.
            markers.removeMatching(new TimeAfterFilter(this, bar.openInterest));
        }

    }

    /**
     * Updates net quantity information for the contracts of the given position.
     */
    private void updateNetQuantity(NetPosition position) {
        // No position means no net quantity work.
        if (position == null) return;

        try {
            // A composite with both legs is handled leg by leg; if either leg is missing, the
            // composite's own instrument is used.
            if (position instanceof CompositeNetPosition composite) {
                NetPosition left = composite.getLeft();
                NetPosition right = composite.getRight();

                if (left == null || right == null) {
                    updateNetQuantityFor(position.getInstrument());
                } else {
                    updateNetQuantityFor(left.getInstrument());
                    updateNetQuantityFor(right.getInstrument());
                }
            } else {
                updateNetQuantityFor(position.getInstrument());
            }
        } catch (Throwable exception) {
            // Failures are reported, not rethrown, so a rebuild still completes.
            ErrorReporter.report(exception, getClass(), "Legacy Positions Displayer -> update net quantity");
        }

    }

    /**
     * Passes a running value through all markers that belong to the given contract.
     */
    private void updateNetQuantityFor(Contract contract) {
        try {
            // Running value starts at zero and passes through matching markers in registry order;
            // each setOffset returns the value handed to the next one, so the result depends on
            // that order.
            int offset = 0;
            int count = markers.getCount();
            for (int i = 0; i < count; i++) {
                PositionMarker marker = markers.getMarker(i);
                // Only markers whose getPriceFormat equals the contract take part in the chain.
                if (marker.getPriceFormat()
                        .equals(contract)) offset = marker.setOffset(offset);
            }
        } catch (Throwable exception) {
            ErrorReporter.report(exception, getClass(),"Legacy Positions Displayer -> update net quantity for: "+ contract);
        }
    }

    // ---------------------------------------------------------------------------
    // Mouse event delegation

    /**
     * Forwards right-click events to visible markers.
     */
    @Override
    public boolean handleMousePress(int x, int y) {
        try {
            int count = markers.getCount();
            for (int i = 0; i < count; i++) {
                PositionMarker marker = markers.getMarker(i);
                // The first visible marker that opens a context menu consumes the press and stops
                // the search.
                if (marker != null && marker.getVisible() && marker.showContextMenu(x, y)) return true;
            }
        } catch (Throwable exception) {
            // Errors are reported and the press is treated as unhandled.
            ErrorReporter.report(exception, getClass(), "Legacy Positions Displayer -> mouse right clicked");
            return false;
        }
        return false;
    }

    /**
     * Forwards mouse movement to visible markers.
     */
    @Override
    public boolean handleMouseMove(int x, int y) {
        try {
            int count = markers.getCount();

            for (int i = 0; i < count; i++) {
                PositionMarker marker = markers.getMarker(i);
                // The first visible marker that accepts the hover ends the loop, so later markers
                // do not see this move.
                if (marker != null && marker.getVisible() && marker.updateHover(x, y)) return true;
            }
        } catch (Throwable exception) {
            // Errors are reported and the move is treated as unhandled.
            ErrorReporter.report(exception, getClass(), "Legacy Positions Displayer -> mouse moved");
            return false;
        }

        return false;
    }

    // ---------------------------------------------------------------------------
    // Display contribution

    /**
     * Recomputes the minimum and maximum bounds contributed by the marker set.
     */
    @Override
    public void update() {
        if (isReleased2()) return;
        ChartSettings2 context = this.context;
        if (context == null) return;
        // NaN pairs mean no contribution; each early exit below stores them, so disabled or empty
        // states drop out of the chart's range.
        double minPrice = Double.NaN;
        double maxPrice = Double.NaN;

        try {
            // Window is refreshed first so the range is computed over markers matching the current
            // bars.
            refreshBoundaries();
            if (context.getOrderEntrySettings().isEnabled() == false) {
                this.minValue = minPrice;
                this.maxValue = maxPrice;
                return;
            }

            if (context.getOrderEntrySettings()
                    .isShowPositions() == false) {
                this.minValue = minPrice;
                this.maxValue = maxPrice;
                return;
            }

            DataSource2 dataSource = this.dataSource;
            if (dataSource == null) {
                this.minValue = minPrice;
                this.maxValue = maxPrice;
                return;
            }

            SeriesAccessor series = dataSource.getSettings();
            if (series == null) {
                this.minValue = minPrice;
                this.maxValue = maxPrice;
                return;
            }

            if (markers.getCount() == 0) {
                this.minValue = minPrice;
                this.maxValue = maxPrice;
                return;
            }

            ObjectListView bars = series.getPlotModel();

            // Only markers attached to bars in the plot model count, the same set that paint can
            // show.
            for (int i = 0; i < bars.size(); i++) {
                PriceBar bar = (PriceBar) bars.get(i);
                ObjectList markerList = markers.getMarkers(bar);
                if (markerList == null) continue;

                for (int j = 0; j < markerList.size(); j++) {
                    PositionMarker marker = (PositionMarker) markerList.get(j);
                    if (marker == null) continue;
                    double value = marker.getLowestPrice();

                    // NaN prices are skipped and the first real value seeds the running minimum,
                    // e.g. lows 101.5, NaN and 99 give 99.
                    if (Double.isNaN(value) == false) {
                        if (Double.isNaN(minPrice)) {
                            minPrice = value;
                        } else {
                            minPrice = Math.min(minPrice, value);
                        }
                    }

                    value = marker.getHighestPrice();

                    if (Double.isNaN(value) == false) {
                        if (Double.isNaN(maxPrice)) {
                            maxPrice = value;
                        } else {
                            maxPrice = Math.max(maxPrice, value);
                        }
                    }
                }
            }
          } catch (ArrayIndexOutOfBoundsException ignored) {
        } catch (Throwable exception) {
            // Values gathered before a failure are still stored below; an
            // ArrayIndexOutOfBoundsException is dropped without a report.
            ErrorReporter.report(exception, getClass(),"Legacy Positions Displayer -> update min & max");
        }

        // Assigned once at the end so either field only changes after the scan has finished.
        this.minValue = minPrice;
        this.maxValue = maxPrice;

    }

    /** {@inheritDoc} */
    @Override
    public double getMinValue() {
        // NaN when the last update found no marker prices or exited early.
        return minValue;
    }

    /** {@inheritDoc} */
    @Override
    public double getMaxValue() {
        return maxValue;
    }
}
