/*
 * Computes the rectangles that a chart area draws into: the plot, a value area, a clip area, a
 * legend strip under the plot, and one band per column stacked down the plot height. Setters store
 * the new margin, size, title height or column data and call relayout. relayout recomputes
 * everything while holding the lock and then asks the owner to repaint. release zeroes every
 * rectangle and drops the lock, after which relayout does nothing.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.side.Side;
import CVS.collections.ObjectList;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;

public class ChartLayout extends LifecycleObject implements LayoutRects {
    private ChartArea owner;

    private Rectangle titleBounds;
    private Rectangle plotBounds;
    private Rectangle valueBounds;
    private Rectangle clipBounds;
    private Rectangle bounds;

    private int rightMargin;
    private int leftMargin;
    private int titleHeight;
    private int dataOffset;

    private boolean enabled;
    private boolean hidden;
    private boolean showLabels;
    private boolean showTop;
    private boolean showLeftMargin;
    private boolean showRightMargin;

    private ObjectList columns;

    private Side mode;

    /**
     * Guards relayout; release sets it to null so that later layout calls return early.
     */
    private Object lock;

    public ChartLayout(ChartArea owner, ChartSettings2 settings) {
        this.owner = owner;

        rightMargin = 0;
        leftMargin = 0;
        // Title height is the default font size plus 3, but never below 20: a 12-point font gives
        // 20 and an 18-point font gives 21.
        titleHeight = Math.round(Math.max(20.0F, FontSizeController.defaultFontSize + 3.0F));
        titleBounds = new Rectangle(0, 0, 0, titleHeight);
        plotBounds = new Rectangle(leftMargin, 0, 0, 0);
        valueBounds = new Rectangle(leftMargin, 0, 0, 0);
        clipBounds = new Rectangle(leftMargin, 0, 0, 0);
        bounds = new Rectangle();
        columns = new ObjectList();
        lock = new Object();

        dataOffset = this.owner.getPadding();
        // A maximized owner always shows the value scale; otherwise the drawing settings decide.
        if (this.owner.isMaximized())
            this.hidden = false;
        else
            this.hidden = settings.getDrawing().isValuesScaleHidden();
        showTop = true;
        showLeftMargin = true;
        showRightMargin = true;
        showLabels = true;
        enabled = true;
    }

    @Override
    public void release() {
        rightMargin = 0;
        leftMargin = 0;
        titleHeight = 0;
        dataOffset = 0;
        titleBounds.setBounds(0, 0, 0, 0);
        plotBounds.setBounds(0, 0, 0, 0);
        valueBounds.setBounds(0, 0, 0, 0);
        clipBounds.setBounds(0, 0, 0, 0);
        bounds.setBounds(0, 0, 0, 0);
        // With the lock cleared, any later relayout returns without doing anything.
        lock = null;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public Rectangle getValueBounds() {
        return valueBounds;
    }

    @Override
    public Rectangle getClipBounds() {
        return clipBounds;
    }

    @Override
    public Rectangle getPlotBounds() {
        return plotBounds;
    }

    @Override
    public Rectangle getLegendBounds() {
        return titleBounds;
    }

    @Override
    public int getRightMargin() {
        return showRightMargin ? rightMargin : 0;
    }

    @Override
    public int getLeftMargin() {
        // A hidden value scale removes the left margin whatever showLeftMargin says.
        if (hidden)
            return 0;

        return showLeftMargin ? leftMargin : 0;
    }

    @Override
    public Rectangle getColumnBounds(int index) {
        // An index equal to or past the column count returns null.
        if (index >= columns.size())
            return null;
        Column col = (Column) columns.get(index);
        return (col == null) ? null : col.bounds;
    }

    @Override
    public Side getMode() {
        return mode;
    }

    public final void resize(int newWidth, int newHeight) {
        Dimension dim = bounds.getSize();
        // Returns without a relayout when the size is unchanged or when either new dimension would
        // be negative.
        if (dim.width == newWidth && dim.height == newHeight)
            return;

        int dx = newWidth - bounds.width;
        int dy = newHeight - bounds.height;
        if (dx == 0 && dy == 0)
            return;

        if (bounds.width + dx < 0 || bounds.height + dy < 0)
            return;

        bounds.width += dx;
        bounds.height += dy;
        relayout();
    }

    public final void setSize(int width, int height) {
        bounds.setSize(width, height);
        relayout();
    }

    public final void setLeftMargin(int value) {
        if (value == leftMargin)
            return;

        leftMargin = value;
        relayout();
    }

    public final void setRightMargin(int value) {
        // Unlike setLeftMargin, this method relayouts even when the value is unchanged.
        if (rightMargin != value)
            rightMargin = value;
        relayout();
    }

    public final void setMode(Side value) {
        // The new mode takes effect only at the next relayout, since this setter does not call it.
        if (mode != value)
            mode = value;
    }

    public final void setTitleHeight(float value) {
        // Uses the same formula as the constructor: a value of 10 gives 20 and a value of 25 gives
        // 28.
        titleHeight = Math.round(Math.max(20.0F, value + 3.0F));
        Dimension dim = titleBounds.getSize();
        titleBounds.setSize(dim.width, titleHeight);
        relayout();
    }

    public final void updateColumn(boolean added, double maxValue, int colNo) {
        // Adding appends a column weighted by maxValue; removing drops the one column at colNo.
        if (added) {
            columns.add(new Column(this, maxValue));
        } else
            columns.removeRange(colNo, 1);
        layoutColumns();
        relayout();
    }

    public final void setValues(Double arr[]) {
        columns.clear();
        for (int i = 0; i < arr.length; i++) {
            double val = arr[i];
            columns.add(new Column(this, val));
        }

        layoutColumns();
        relayout();
    }

    public final void updateValues(HashMap values) {
        // Keys are Integer column indices and values are Double weights; only existing columns are
        // changed and none are added.
        Object[] keys = values.keySet().toArray();
        for (Object key : keys) {
            int index = (Integer) key;
            double newValue = (Double) values.get(index);
            Column col = (Column) columns.get(index);
            col.value = newValue;
        }

        layoutColumns();
        relayout();
    }

    // Splits the plot height between the columns in proportion to their values.
    private void layoutColumns() {
        // For example, a height of 100 with weights 1 and 3 sums to 4. The first column gets 25
        // and the last takes the remaining 75, so integer truncation never leaves a gap at the
        // bottom.
        double totalValue = 0;
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            totalValue += col.value;
        }

        int start = 0;
        int x = 0;
        int prevWidth = 0;
        // Every column shares x 0 and the plot width less one pixel.
        if (plotBounds.width > 0)
            prevWidth = plotBounds.width - 1;
        int h = 0;
        h = plotBounds.height;
        for (int i = 0; i < columns.size(); i++) {
            Column col = (Column) columns.get(i);
            int ht;
            if (i == columns.size() - 1)
                ht = h - start;
            else
                ht = (int) (h * col.value / totalValue);
            col.bounds.setBounds(x, start, prevWidth, ht);
            start += ht;
        }
    }

    public final void update(ChartSettings2 settings) {
        if (owner.isMaximized())
            this.hidden = false;
        else
            this.hidden = settings.getDrawing().isValuesScaleHidden();
        relayout();
    }

    public void setDataOffset(int value) {
        if (dataOffset == value)
            return;

        dataOffset = value;
        relayout();
    }

    public void relayout() {
        Object internLock = lock;
        if (internLock == null)
            return;

        synchronized (internLock) {
            int plotX = 0;
            // The owner's padding is reserved on the left only while labels are shown and the
            // owner is visible.
            if (showLabels && owner.isVisible())
                plotX = owner.getPadding();

            int localLeftMargin = leftMargin;
            if (!showLeftMargin || hidden)
                localLeftMargin = 0;
            int localRightMargin = rightMargin;
            if (!showRightMargin)
                localRightMargin = 0;
            int localTitleHeight = titleHeight;
            if (!showTop)
                localTitleHeight = 0;

            // For example, width 500, left margin 40, right margin 0 and padding 5 give a plot
            // width of 455 and a top width of 495. If any result is not positive, the method
            // returns before touching the rectangles and without a repaint.
            int plotWidth = bounds.width - localLeftMargin - localRightMargin - plotX;
            int plotHeight = bounds.height - localTitleHeight - 1;
            int topWidth = bounds.width - plotX;
            if (plotWidth <= 0 || plotHeight <= 0 || topWidth <= 0)
                return;

            plotBounds.setBounds(0, 0, topWidth, plotHeight);

            layoutColumns();
            // The value area takes the first column's height, so at least one column must exist
            // when a layout gets this far.
            Column col = (Column) columns.get(0);
            // In a right-side mode the value area starts after the left margin; otherwise it
            // starts after the right margin.
            int startX = Side.isRight(mode) ? localLeftMargin : localRightMargin;
            valueBounds.setBounds(startX, 0, plotWidth, col.bounds.height);
            clipBounds.setBounds(startX, 0, plotWidth, plotHeight);
            // The legend strip sits one pixel below the plot and spans its full width.
            titleBounds.setBounds(0, plotBounds.y + plotBounds.height + 1, plotBounds.width, titleHeight);
        }
        // The repaint is requested outside the synchronized block.
        owner.requestRepaint();
    }

    public boolean isShowTop() {
        return showTop;
    }

    public boolean isShowLeftMargin() {
        return showLeftMargin;
    }

    public boolean isShowRightMargin() {
        return showRightMargin;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean value) {
        if (showLabels == value)
            return;

        showLabels = value;
        relayout();
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Whether the layout is expanded. Nothing in this build sets it.
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }
}
