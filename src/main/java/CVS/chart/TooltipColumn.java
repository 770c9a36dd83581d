/*
 * Holds a vertical stack of tooltip cells and lays it out lazily. setCell only marks the column
 * dirty; the size getters, getMaxWidth, setLocation and paint validate first. Validation takes the
 * widest cell as the width, sums the cell heights and stacks the cells downward from the column's
 * top. setLocation shifts every cell by the same offset the column moves. Release releases every
 * cell the column holds.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Graphics;
import java.awt.Rectangle;

class TooltipColumn extends LifecycleObject {

    final ChartTooltip owner;

    private Rectangle bounds;

    private int maxWidth;

    /**
     * True after setCell until the next validate; layoutCells itself does not clear it.
     */
    private boolean dirty;

    private ObjectList cells;

    public TooltipColumn(ChartTooltip owner) {
        super();
        if (owner == null) throw new NullPointerException();
        this.owner = owner;
        bounds = new Rectangle();
        cells = new ObjectList(1);
        dirty = false;
    }

    @Override
    public void release() {

        if (isReleased2()) return;

        for (int j = 0; j < cells.size(); j++)
            ((TooltipElement) cells.get(j)).release();

        cells.release();

        super.release();

    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        validate();
        return bounds.width;
    }

    public int getHeight() {
        validate();
        return bounds.height;
    }

    /**
     * Validation runs first so the cells are stacked from the current top before they are shifted.
     * For example, moving from (0,0) to (10,5) moves every cell 10 right and 5 down.
     */
    public void setLocation(int x, int y) {

        validate();

        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);

        TooltipElement cell;

        for (int j = 0; j < cells.size(); j++) {
            cell = (TooltipElement) cells.get(j);
            cell.setLocation(cell.getX() + dx, cell.getY() + dy);
        }

    }

    /**
     * Does not mark the column dirty, so this width holds only until the next layoutCells, which
     * sets the width back to the widest cell.
     */
    public void setWidth(int width) {
        bounds.setSize(width, bounds.height);
    }

    /**
     * The widest cell from the last layout, unaffected by setWidth.
     */
    public int getMaxWidth() {
        validate();
        return maxWidth;
    }

    private void validate() {

        if (dirty) {

            // Cleared before layout so the getters that layoutCells uses cannot trigger it again.
            dirty = false;

            layoutCells();

        }

    }

    /**
     * Only y positions change; each cell keeps its own x. For example, two cells of height 14 at
     * top 20 land at y 20 and 34, and the column becomes 28 high.
     */
    public void layoutCells() {

        TooltipElement cell;

        int width = 0;
        int height = 0;

        for (int j = 0; j < cells.size(); j++) {
            cell = (TooltipElement) cells.get(j);
            width = Math.max(width, cell.getWidth());
            height += cell.getHeight();
        }

        int y = bounds.y;

        for (int j = 0; j < cells.size(); j++) {
            cell = (TooltipElement) cells.get(j);
            cell.setLocation(cell.getX(), y);
            y += cell.getHeight();
        }

        bounds.setSize(width, height);

        maxWidth = width;

    }

    /**
     * Rows beyond the current end are padded. For example, with 1 cell and row 3, empty texts fill
     * rows 1 and 2 and the cell is appended as row 3. A different cell already in the slot is
     * released before it is replaced; the same cell passed again is kept.
     */
    public void setCell(TooltipElement cell, int row) {

        // pad missing rows with empty text
        while (cells.size() < row)
            cells.add(new TooltipText(owner, ""));

        if (cells.size() == row) {

            cells.add(cell);

        } else {

            TooltipElement element = (TooltipElement) cells.get(row);

            if (element != cell) {
                element.release();
                cells.set(cell, row);
            }

        }

        dirty = true;

    }

    public void paint(Graphics g, InteractionMode mode) {

        validate();

        TooltipElement cell;

        for (int j = 0; j < cells.size(); j++) {
            cell = (TooltipElement) cells.get(j);
            if (cell != null) cell.paint(g, mode);
        }

    }

}
