/*
 * Lays out TooltipColumns side by side, as the base of a tooltip grid. setChild creates missing
 * columns, puts a cell in place and marks the container dirty. The size getters, setLocation and
 * paint run layout first when the container is dirty. layout has each column restack its cells and
 * places the columns left to right with a 10-pixel gap. The container's width is the sum of the
 * widths and gaps, and its height is that of the tallest column.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Rectangle;

class TooltipContainer extends LifecycleObject {

    private Rectangle bounds;

    private boolean dirty;
    private ObjectList children;

    final ChartTooltip tooltip;

    public TooltipContainer(ChartTooltip tooltip) {
        super();
        if (tooltip == null) throw new NullPointerException();
        this.tooltip = tooltip;
        bounds = new Rectangle();
        children = new ObjectList(2);
        dirty = false;
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        validateIfDirty();
        return bounds.width;
    }

    public int getHeight() {
        validateIfDirty();
        return bounds.height;
    }

    /**
     * Validates first, then moves each column by the same delta as the container.
     */
    public void setLocation(int x, int y) {

        validateIfDirty();

        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);

        TooltipColumn c;

        for (int j = 0; j < children.size(); j++) {
            c = (TooltipColumn) children.get(j);
            c.setLocation(c.getX() + dx, c.getY() + dy);
        }

    }

    private void validateIfDirty() {
        if (dirty) {
            dirty = false;
            layout();
        }
    }

    /**
     * Always recomputes every column. For example, columns of width 40 and 60 at x = 0 are placed
     * at x = 0 and x = 50, and the container becomes 110 wide.
     */
    public void layout() {

        TooltipColumn c;

        int offset;

        int width = 0;
        int height = 0;

        int x = bounds.x;
        int y = bounds.y;

        for (int j = 0; j < children.size(); j++) {

            c = (TooltipColumn) children.get(j);

            // Called directly because a column's own dirty check would skip columns whose cells
            // did not change but whose width was set.
            c.layoutCells();

            // Only columns after the first get the 10-pixel gap.
            offset = j > 0 ? 10 : 0;
            x += offset;

            width += (offset + c.getWidth());
            height = Math.max(height, c.getHeight());

            c.setLocation(x, y);

            x += c.getWidth();

        }

        bounds.setSize(width, height);

    }

    public int size() {
        return children.size();
    }

    public int getChildSpan(int column) {
        TooltipColumn c = (TooltipColumn) children.get(column);
        // A null entry counts as width 0.
        return c == null ? 0 : c.getMaxWidth();
    }

    public void setChildWidth(int column, int width) {
        TooltipColumn c = (TooltipColumn) children.get(column);
        if (c != null) c.setWidth(width);
        // Marks the container dirty, so the next validation relayouts every column, and
        // layoutCells resets each column to its widest cell.
        dirty = true;
    }

    public void setChild(TooltipElement child, int row, int column) {

        // Empty columns are created up to the requested index, so setChild(x, 0, 2) on an empty
        // container adds three columns.
        while (children.size() <= column)
            children.add(new TooltipColumn(tooltip));

        TooltipColumn c = (TooltipColumn) children.get(column);
        c.setCell(child, row);

        dirty = true;

    }

    /**
     * Releases every column, and with it every cell the columns hold.
     */
    public void clear() {

        for (int j = 0; j < children.size(); j++)
            ((TooltipColumn) children.get(j)).release();

        children.clear();

        dirty = true;

    }

    public void paint(Graphics g, InteractionMode mode) {

        validateIfDirty();

        TooltipColumn c;

        for (int j = 0; j < children.size(); j++) {
            c = (TooltipColumn) children.get(j);
            if (c != null) c.paint(g, mode);
        }

    }

}
