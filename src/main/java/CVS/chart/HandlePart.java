package CVS.chart;

import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

/**
 * The handle beside a LayoutItem's label, shown while the item is hovered: a click takes the
 * resolution out of the group (it goes back to the host's list).
 */
class HandlePart extends SelectableShape {

    final LayoutGroup owner;
    final ResolutionItem item;

    HandlePart(LayoutGroup owner, GroupAdapter adapter, ResolutionItem item) {
        super(adapter);
        this.owner = Objects.requireNonNull(owner);
        this.item = Objects.requireNonNull(item);
        setVisible(false);
    }

    public void setPosition(int x, int y) {
        setLocation(x, y);
    }

    public boolean isShown() {
        return isVisible();
    }

    public void setHovered(boolean hovered) {
        setVisible(hovered);
    }

    /** Draws a cross in the middle of the handle. */
    @Override
    protected void paintContent(Graphics g, InteractionMode mode) {
        int size = Math.min(getWidth(), getHeight()) - 4;
        if (size <= 0) {
            return;
        }
        int left = getX() + (getWidth() - size) / 2;
        int top = getY() + (getHeight() - size) / 2;
        g.setColor(Color.BLACK);
        g.drawLine(left, top, left + size, top + size);
        g.drawLine(left, top + size, left + size, top);
    }

    public boolean isDirty() {
        return isHovered() || isPressed();
    }

    public boolean commitChanges() {
        return isPressed();
    }

    public boolean mousePressed(int x, int y) {
        return press(x, y);
    }

    public boolean mouseDragged(int x, int y) {
        return isPressed();
    }

    /** A press released on the handle removes the item once the current event is done. */
    public boolean mouseReleased(int x, int y) {
        if (!releasePress(x, y)) {
            return false;
        }
        if (isVisible() && x >= getX() && x < getX() + getWidth() && y >= getY() && y < getY() + getHeight()) {
            onPressed();
        }
        return true;
    }

    @Override
    protected void onPressed() {
        SwingUtils.invokeLater(() -> {
            if (!owner.isReleased()) {
                owner.addItem(item);
            }
        });
    }

    @Override
    protected String createTooltipText() {
        return null;
    }
}
