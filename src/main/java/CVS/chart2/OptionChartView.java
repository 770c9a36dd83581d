package CVS.chart2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * What it does:
 * This class holds the list of points displayed by a bar graph
 * of option data.  The points in this list are recomputed each
 * time the source of data or the chart size (width, height) is changed.
 */
class OptionChartView extends LifecycleObject implements ChartDataListener {
    /**
     * Source of the series; this view registers itself as its listener and unregisters on release
     * or when the source changes.
     */
    private OptionsChartData dataSource;

    private ObjectList points;

    private ChartEntry selectedEntry;
    private ObjectList listeners;

    private int width = 0;
    private int height = 0;
    private int barWidth = 5;
    private int barSpacing = 2;
    private int leftPadding = 3;
    /**
     * Range of the visible points' values. Both are NaN when no visible point holds a number.
     */
    private double minValue, maxValue;

    private int zoom = 0;
    private int firstVisible, lastVisible;
    private int maxIndex, minIndex;
    /**
     * Number of bars the window is shifted from the centered bar. populate() corrects it whenever
     * the window runs past either end of the series.
     */
    private int scrollOffset = 0;

    /**
     * Creates a new instance of this class.
     */
    public OptionChartView() {
        points = new ObjectList();
        listeners = new ObjectList(1);

    }

    /**
     * Disconnects this instance from its data, listeners and views.
     */
    @Override
    public void release() {
        if (isReleased2()) return;

        if (dataSource != null) {
            // Unregistering first means a released view gets no further onChartDataChanged calls.
            dataSource.removeListener(this);
            dataSource = null;
        }
        listeners.release();
        points.release();

        super.release();
    }

    public void setDataSource(OptionsChartData source) {
        if (isReleased2()) return;

        if (dataSource != null) {
            dataSource.removeListener(this);
        }
        dataSource = source;
        if (source != null) {
            source.addListener(this);
        }
        // A new source always starts unzoomed and centered.
        zoom = 0;
        scrollOffset = 0;
        // Order matters: min and max are computed from the freshly populated points, and listeners
        // are told only after both are current.
        populate();
        computeMinMax();
        notifyListeners();
    }

    private void populate() {
        try {
            OptionsChartData ds = dataSource;
            if (ds == null) {
                points.clear();
                return;
            }
            if (width == 0 || height == 0) {
                // We don't have valid screen geometry, yet.
                points.clear();
                return;
            }
            ObjectListView pts = ds.getSeries();
            // The series is refilled off the event thread under its list's lock.
            synchronized (pts.getList()) {
            if (pts == null || pts.size() == 0) {
                points.clear();
                return;
            }

            int padding = 2;
            // Zoom runs from -2 to 10, so bars are 5 to 17 pixels wide and gaps are 0 to 12.
            int barw = 7 + zoom;
            int gap = 2 + zoom;

            // Compute how many can fit nicely in the current width
            // of the view and still have some padding - so some
            // natural margin on the left and right edges.
            int maxCount = (width - 2 * padding) / (barw + gap);
            // If there is room to draw them all, then do so.
            if (maxCount > pts.size()) {
                // Every point fits, so the spare width goes into the gaps. Example: width 100,
                // zoom 0 and 4 points gives a gap of 96 / 4 - 7 = 17.
                maxCount = pts.size();
                int t = width - 2 * padding;
                gap = t / maxCount - barw;
                if (zoom == -2) {
                    // At the widest zoom-out the bars touch.
                    gap = 0;
                }
            }
            // Centers the bars. With 4 bars of 7 and gaps of 17 the run is 79 pixels, leaving (100
            // - 79) / 2 = 10 on the left.
            int t = maxCount * barw + (maxCount - 1) * gap;
            t = width - t;
            t = t / 2;
            int horzPadding = t;

            minIndex = 0;
            maxIndex = pts.size() - 1;

            int centered = ds.getCenterBarIndex();
            if (centered < 0) {
                // A negative center index means none was chosen, so the middle point is used, e.g.
                // index 4 of 9.
                centered = maxIndex - minIndex;
                centered = centered >> 1;
            }
            // This is set before the window is clamped, so the selected entry can fall outside the
            // visible points and then gets no marker.
            selectedEntry = (ChartEntry) pts.get(centered);

            synchronized (points) {
                points.clear();
                if (maxCount >= pts.size()) {
                    // display all points
                    points.addAll(ds.getSeries());
                    firstVisible = 0;
                    lastVisible = points.size() - 1;
                    scrollOffset = 0;

                } else {
                    // The window holds maxCount bars around the center, shifted by scrollOffset.
                    // Example: center 3, 10 bars and offset 0 gives -2, which is pulled to 0 with
                    // the offset raised to 2, so the stored offset matches the window shown.
                    firstVisible = centered - (maxCount >> 1) + scrollOffset;
                    if (firstVisible < 0) {
                        int delta = -firstVisible;
                        firstVisible = 0;
                        scrollOffset += delta;
                    }
                    lastVisible = firstVisible + maxCount - 1;

                    // Same correction at the right end: the window is pulled back by the
                    // overshoot.
                    if (lastVisible >= pts.size()) {
                        int delta = lastVisible - pts.size() + 1;
                        firstVisible -= delta;
                        lastVisible -= delta;
                        scrollOffset -= delta;
                    }
                    for (int loop = firstVisible; loop <= lastVisible; loop++) {
                        ChartEntry entry = (ChartEntry) pts.get(loop);
                        points.add(entry);
                    }
                }
            }
            // Geometry is stored only after a full rebuild; on the early returns the previous
            // values stay.
            barSpacing = gap;
            barWidth = barw;
            leftPadding = horzPadding;
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options Chart View - populate");
        }
    }

    private void computeMinMax() {
        try {

            double min = Double.NaN;
            double max = Double.NaN;

            synchronized (points) {
                if (points.size() > 0) {
                    for (int loop = 0; loop < points.size(); loop++) {
                        ChartEntry entry = (ChartEntry) points.get(loop);
                        // NaN values are skipped. If none remain, min and max stay NaN and the
                        // chart area paints nothing.
                        if(!Double.isNaN(entry.getValue())) {
                        	if (Double.isNaN(min) || Double.compare(entry.getValue(), min) < 0) {
                                min = entry.getValue();
                            }
                            if (Double.isNaN(max) || Double.compare(entry.getValue(), max) > 0) {
                                max = entry.getValue();
                            }
                        }
                    }
                }
            }
            minValue = min;
            maxValue = max;

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options Chart View - min and max");
        }
    }

    public ObjectListView getPoints() {
        return points.getView();
    }

    public ChartEntry getSelectedEntry() {
        return selectedEntry;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getBarSpacing() {
        return barSpacing;
    }

    /**
     * Pixels kept at the bottom of the chart, so the lowest value still draws a bar this tall.
     */
    public int getBottomMargin() {
        return 3;
    }

    public char getSourceSymbol() {
        if (dataSource == null) {
            return ' ';
        }
        return dataSource.getPriceFormat();
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Called when the object is resized - note
     * that this class has no Swing dependencies.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        populate();
        computeMinMax();
        notifyListeners();
    }

    /**
     * Called by the data source when it has new data.  We update our
     * copy of data and notify the listeners.
     */
    @Override
    public void onChartDataChanged(OptionsChartData source) {
        populate();
        computeMinMax();
        notifyListeners();
    }

    public void zoomIn() {
        zoom = Math.min(zoom + 1, 10);
        populate();
        computeMinMax();
        notifyListeners();
    }

    public void zoomOut() {
        zoom = Math.max(zoom - 1, -2);
        populate();
        computeMinMax();
        notifyListeners();
    }

    /**
     * Scrolls the visible bars.
     *
     * @param offset  number of bars (points) to jump.  A negative
     * value scrolls to the left.
     */
    public void scroll(int offset) {
        // Clamps the jump to the last computed window so it never passes the first or last point;
        // e.g. first visible 2 with offset -5 becomes -2.
        if (offset < 0) {
            if (firstVisible + offset < minIndex) {
                offset = minIndex - firstVisible;
            }
        } else // > 0
        {
            if (lastVisible + offset > maxIndex) {
                offset = maxIndex - lastVisible;
            }
        }
        scrollOffset += offset;
        populate();
        computeMinMax();
        notifyListeners();
    }

    public void addListener(OptionChartListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OptionChartListener listener) {
        listeners.removeIdentity(listener);
    }

    private void notifyListeners() {
        try {
            for (int loop = 0; loop < listeners.size(); loop++) {
                OptionChartListener ocl = (OptionChartListener) listeners.get(loop);
                ocl.chartViewChanged(this);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options Chart View - notify");
        }
    }

}
