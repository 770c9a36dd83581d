/*
 * Groups a set of SelectableShape items, places them in one row, one column or two per row, and
 * keeps a rectangle that bounds them all. The constructor shows every item and lays them out from
 * the rectangle's origin at (0, 0), and setPosition later moves the whole group. Paint, hover and
 * press calls are passed to each item, and the rectangle lets hover, hit and press tests skip
 * points outside the group. Label font sizes across the group's LabelOverlay items are read and
 * set together.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

public class ChartGroupLayout extends LifecycleObject {
    private Rectangle bounds;
    private ObjectList items;
    private boolean hovered;
    private ItemArrangement layout;

    public ChartGroupLayout(ObjectListView source, ItemArrangement mode) {
        super();

        this.layout = mode;
        this.bounds = new Rectangle();
        this.items = new ObjectList(source.size());
        this.items.addAll(source);
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            item.setVisible(true);
        }

        this.layoutItems();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        items.release();
        super.release();
    }


    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    /**
     * Moves the corner and shifts every item by the same difference, so the arrangement is kept
     * and width and height stay as they are. For example, moving from (0, 0) to (50, 20) puts an
     * item at (12, 0) at (62, 20).
     */
    public void setPosition(int x, int y) {
        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);

        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            item.setLocation(item.getX() + dx, item.getY() + dy);
        }
    }

    private void layoutItems() {
        //layout
        final int margin = 1;

        // Each step advances by the item's size plus margin plus 1, a 2-pixel gap. In one row,
        // widths 10 and 20 place items at x 0 and 12, and the group ends up 32 wide.
        if (layout == ItemArrangement.ONE_ROW) {
            int tx = bounds.x; //layout columns
            int ty = bounds.y;
            for (int index = 0; index < items.size(); index++) {
                SelectableShape item = (SelectableShape) items.get(index);
                item.setLocation(tx, ty);
                tx += item.getWidth() + margin + 1;
            }
        } else if (layout == ItemArrangement.ONE_COLUMN) {
            int tx = bounds.x; //layout rows
            int ty = bounds.y;
            for (int index = 0; index < items.size(); index++) {
                SelectableShape item = (SelectableShape) items.get(index);
                item.setLocation(tx, ty);
                ty += item.getHeight() + margin + 1;
            }
        } else if (layout == ItemArrangement.TWO_COLUMNS) {
            //rows & columns
            int x1 = bounds.x;
            int y1 = bounds.y;
            int tx = x1;
            int ty = y1;
            for (int index = 0; index < items.size(); index++) {
                SelectableShape item = (SelectableShape) items.get(index);

                item.setLocation(tx, ty);

                // Even indices move to the next column and odd indices start a new row. The row
                // step comes only from the right-hand (odd) item's height, so a right item 8 high
                // puts the next row 10 lower.
                if (index%2==1) {
                    //new line
                    tx = x1;
                    ty += item.getHeight() + margin + 1;
                } else {
                    //next column
                    tx += item.getWidth() + margin + 1;
                }
            }
        }

        //determine bounds
        int x1 = bounds.x;
        int y1 = bounds.y;
        int x2 = bounds.x;
        int y2 = bounds.y;
        // Width and height run from the group's corner to the farthest item edge. An empty list
        // leaves both at 0, because x2 and y2 start at the corner.
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            x2 = Math.max(x2, item.getX() + item.getWidth());
            y2 = Math.max(y2, item.getY() + item.getHeight());
        }

        bounds.width = x2 - x1;
        bounds.height = y2 - y1;
    }

    /**
     * Returns the smallest font size any label reports, ignoring NaN answers. The result stays NaN
     * when there are no labels or all of them report NaN. For sizes NaN, 12 and 9 the result is 9,
     * since a NaN first value is simply replaced by the next one.
     */
    public float measureMinimum(Graphics g) {
        float fs = Float.NaN;
        for (int index = 0; index < items.size(); index++) {
            SelectableShape obj = (SelectableShape) items.get(index);
            if (obj instanceof LabelOverlay) {
                LabelOverlay label = (LabelOverlay) obj;
                //measure font size of this particular label
                float lfs = label.getLabelFontSize(g);
                if (Float.isNaN(fs)) {
                    fs = lfs;
                } else if (!Float.isNaN(lfs)) {
                    fs = Math.min(fs, lfs);
                }
            }
        }
        return fs;
    }

    public void applyScale(Graphics g, float f) {
        //apply a particular scale to all labels
        for (int index = 0; index < items.size(); index++) {
            SelectableShape obj = (SelectableShape) items.get(index);
            if (obj instanceof LabelOverlay) {
                LabelOverlay label = (LabelOverlay) obj;
                label.setLabelFontSize(g, f);
            }
        }
    }

    public void paint(Graphics g, InteractionMode paintMode) {
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            item.paint(g, paintMode);
        }
    }

    /**
     * @return true if shape needs update;
     */
    public boolean updateHover(int x, int y) {
        boolean h = bounds.contains(x, y);
        // A pointer that is outside now and was outside before needs no work, so no item is
        // touched and false is returned.
        if (!this.hovered && !h) {
            return false;
        }

        // Items are updated whenever the pointer is inside or has just left, so their own hover
        // state can clear. Returning true on the leaving move gives one last update, and the next
        // outside move returns false.
        boolean wasHovered = this.hovered;
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            item.updateHover(x, y);
        }
        this.hovered = h;
        return this.hovered || wasHovered;
    }

    public boolean isAnyItemActive() {
        //check if there any item in active mode
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            // Stops at the first item whose clearHover reports true, so the items after it are not
            // called.
            if (item.clearHover()) {
                return true;
            }
        }
        return false;
    }

    public boolean hitTest(int x, int y) {
        if (!bounds.contains(x, y)) {
            return false;
        }

        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            if (item.pressAt(x, y)) {
                return true;
            }
        }
        return false;
    }


    public boolean isAnyExpanded() {
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            if (item.isPressed()) {
                return true;
            }
        }
        return false;
    }

    public boolean isPressAt(int x, int y) {
        if (!bounds.contains(x, y)) {
            return false;
        }

        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            if (item.press(x, y)) {
                return true;
            }
        }
        return false;
    }

    public boolean canDragAt(int x, int y) {
        // Only considered while some item is pressed. Unlike hitTest and isPressAt there is no
        // group-bounds check, so the point goes straight to each item's releasePress.
        if (!isAnyExpanded()) {
            return false;
        }
        for (int index = 0; index < items.size(); index++) {
            SelectableShape item = (SelectableShape) items.get(index);
            if (item.releasePress(x, y)) {
                return true;
            }
        }
        return false;
    }
}
