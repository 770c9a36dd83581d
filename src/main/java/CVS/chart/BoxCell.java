/*
 * One slot of a Box2 strip: a fixed 22 pixels across the strip and, along it, its label's extent
 * plus one pixel at each end. Box2 feeds it positions, paint calls and pointer events; the cell
 * filters them by its bounds and hands them to its CellLabel. When its hover state flips it
 * resizes, has the box recompute its size and asks the controller to refresh.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class BoxCell extends LifecycleObject {
    private CellLabel label;
    private Rectangle bounds = new Rectangle(0, 0, 22, 22);
    final Box2 panel;
    private boolean selected;

    public BoxCell(Box2 panel,
                   ChartControlAdapter renderer,
                   ItemEntry content) {
        this.panel = Objects.requireNonNull(panel);
        this.label = new CellLabel(this, renderer, content);
        // The label starts inset one pixel on every side, 20 by 20 inside the default 22 by 22,
        // and updateSize then derives the cell's length from it, so the label must be sized first.
        label.setLocation(bounds.x + 1, bounds.y + 1);
        label.setSize(bounds.width - 2, bounds.height - 2);
        updateSize();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        label.release();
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

    public void setPosition(int x, int y) {
        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);
        // The label moves by the same delta to keep its inset.
        label.setLocation(label.getX() + dx, label.getY() + dy);
    }

    private void updateSize() {
        Orientation orientation;
        int extent;

        final int ends = 1;
        orientation = panel.getOrientation();
        if (orientation == Orientation.LEFT_TO_RIGHT ||
                orientation == Orientation.RIGHT_TO_LEFT) {
            // Horizontal strips fix the width at 22 and take the height from the label, so a label
            // 20 tall gives 22; vertical strips do the same with the width.
            extent = 2 * ends + label.getHeight();
            bounds.setSize(22, extent);
        } else {
            extent = 2 * ends + label.getWidth();
            bounds.setSize(extent, 22);
        }
    }

    public void paint(Graphics g, float scale) {
        label.setLabelFontSize(g, scale);
    }

    public void paintLabel(Graphics g, InteractionMode mode) {
        label.paint(g, mode);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Propagates a hover state update.
     *
     * @return True if the cell is or was hovered
     */
    public boolean updateSelection(int x, int y) {
        // Only a cell hovered now or before does work, so leaving still reaches the label once.
        // The local keeps the previous state: leaving returns true (was true, now false), and no
        // refresh happens once the box is released.
        boolean contains = bounds.contains(x, y);
        if (selected || contains) {
            boolean selected = this.selected;
            label.updateHover(x, y);
            this.selected = contains;
            if (this.selected != selected) {
                updateSize();
                panel.computeSize();
                ChartHost3 model = panel.getController();
                if (model != null) {
                    model.refresh();
                }
            }
            return this.selected || selected;
        } else {
            return false;
        }
    }

    public boolean hasContent() {
        boolean updated = label.clearHover();
        if (updated) {
            return true;
        }
        return false;
    }

    public boolean hitLabel(int x, int y) {
        if (!bounds.contains(x, y)) {
            return false;
        }
        boolean clicked = label.pressAt(x, y);
        if (clicked) {
            return true;
        }
        return false;
    }

    public boolean isValid() {
        return label.isPressed();
    }

    public boolean mouseDown(int x, int y) {
        if (!bounds.contains(x, y)) {
            return false;
        }
        boolean updated = label.press(x, y);
        if (updated) {
            return true;
        }
        return false;
    }

    public boolean mouseUp(int x, int y) {
        // Checks the pressed state instead of the bounds, so a release outside the cell still
        // reaches a label pressed inside it.
        if (!isValid()) {
            return false;
        }
        boolean updated = label.releasePress(x, y);
        if (updated) {
            return true;
        }
        return false;
    }

}
