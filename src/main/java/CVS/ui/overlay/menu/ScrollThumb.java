/*
 * Vertical scrollbar for an ItemWindow, always 10 px wide. Thumb height and position come from the
 * window's visible share and offset, with a 2 px margin at each end of the track. A press centres
 * the thumb on the pointer and starts a drag; clickAt moves it by the pointer's change since the
 * last event, and isHitPress ends the drag. Each move turns the thumb position back into a window
 * offset.
 */
package CVS.ui.overlay.menu;

import CVS.q.c.layout.Region;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollThumb extends Region {

    private int thumbPosition;
    private int thumbSize;
    private boolean dragging;
    private int dragStartY;
    private ItemWindow window;

    public ScrollThumb(ItemWindow window) {
        this.window = window;
        setEnabled(window.getVisibleCount() < window.getItemTotal());
    }

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }
        window = null;
        super.release();
    }

    @Override
    public void setColors(Color outlineColor, Color fillColor, Color hoverColor) {
        // The outline colour, which paint uses for the grip, is passed through
        // ColorUtil.shiftColor with 30 first; fill and hover colours stay as given.
        super.setColors(ColorUtil.shiftColor(outlineColor, 30), fillColor, hoverColor);
    }

    @Override
    public void setSize(int width, int height) {
        // The requested width is ignored and 10 is used, and the thumb is recomputed for the new
        // height.
        super.setSize(10, height);
        updateThumb();
    }

    @Override
    public boolean pressAt(int x, int y) {
        boolean pressed = super.pressAt(x, y);
        if(pressed) {
            // Subtracting half the thumb size centres the thumb on the pointer; setThumbPosition
            // clamps it and updates the window offset.
            setThumbPosition(y - getBounds().y - thumbSize / 2);
            dragging = true;
            dragStartY = y;
        }
        return pressed;
    }

    @Override
    public boolean isHitPress(int x, int y) {
        boolean handled = false;
        // A pointer event here only ends a drag in progress, and reports handled only when one was
        // running.
        if(dragging) {
            dragging = false;
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean clickAt(int x, int y) {
        boolean handled = false;
        if(dragging) {
            // The delta is measured from the last handled event, since dragStartY is moved each
            // time, so steps add up to the total drag.
            int delta = y - dragStartY;
            setThumbPosition(thumbPosition + delta);
            handled = true;
            dragStartY = y;
        }
        return handled;
    }

    @Override
    public void paint(Graphics graphics) {
        if(!isEnabled()) {
            return;
        }
        Color color = graphics.getColor();
        Rectangle rectangle = getBounds();
        graphics.setColor(getFillColor());
        graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

        int grip = isPressed() ? 5 : 3;
        // Centres the grip in the width, plus 1 px; for example, width 10 and grip 3 give (10 - 3)
        // / 2 + 1 = 4 with integer division.
        int gripX = Math.round((rectangle.width - grip) / 2) + 1;
        graphics.setColor(getOutlineColor());
        graphics.fillRect(rectangle.x + gripX, rectangle.y + thumbPosition + 2, grip, thumbSize);
        graphics.setColor(color);
    }

    public void updateThumb() {
        int total = window.getItemTotal();
        int visible = window.getVisibleCount();
        if(total <= visible) {
            setEnabled(false);
        } else {
            // thumb height follows the visible share of the list, at least 20 px
            int trackHeight = getBounds().height - 4;
            // For example, height 104 gives a track of 100, and 7 visible of 20 items give
            // round(100 * 7 / 20) = 35.
            thumbSize = (int) Math.round((double) trackHeight * visible / total);
            if(thumbSize < 20) {
                thumbSize = 20;
            }
            // Scales the offset into the free track; continuing the example, offset 13 of a
            // maximum 13 gives 13 / 13 * (100 - 35) = 65, the bottom.
            thumbPosition = (int) (1.0 * window.getOffset() / (total - visible) * (trackHeight - thumbSize));
        }
    }

    @Override
    protected boolean shouldPaintBorder() {
        return false;
    }

    private void setThumbPosition(int position) {
        Rectangle rectangle = getBounds();
        int min = 0;
        // Same free track as in updateThumb: the height minus the 4 px margins minus the thumb.
        int max = rectangle.height - thumbSize - 4;
        if(position > max) {
            position = max;
        }
        if(position < min) {
            position = min;
        }
        // Reverses the mapping in updateThumb; with a max of 65 and 13 hidden rows, position 32
        // gives round(6.4) = 6. If max is 0, the division yields NaN, which Math.round turns into
        // 0.
        int offset = (int) Math.round(1.0 * position / max * (window.getItemTotal() - window.getVisibleCount()));
        window.setOffset(offset);
        thumbPosition = position;
    }

}
