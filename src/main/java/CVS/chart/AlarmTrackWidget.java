/*
 * Keeps a draggable chart track made of a grip body and a list of alarms placed beside it in one
 * of four directions, plus an optional balloon overlay. All geometry follows the body location:
 * setPosition, setDirection and setSide call refreshLayout, which sizes the body from the alarms,
 * places the alarms next to the body and then fits the overlay around both. Mouse handlers pass
 * hover, press, drag and release to the body and the alarms. A press on hovered content starts a
 * drag state, and each drag clamps the body inside the bounds and may flip side and direction.
 * applyState reads settings into the track, and captureSettings writes the current location back
 * before settings are handed out or edited in the dialog.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Movable track of an {@link AlarmView}: a body handle and the alarms, which are laid out next to
 * the body in the chosen {@link Direction}.
 */
class AlarmTrackWidget extends AbstractChartBox {

    private AlarmView owner;
    private AlarmListenerProxy helper;
    /**
     * Non-null only from a press on hovered content until the drag ends; minWidth and minHeight
     * hold the press offset from the body's top-left, and visible records that the owner's view
     * was hidden.
     */
    private ViewBase dragState;
    /**
     * Used by paint while nothing is hovered; applyState rebuilds it with alpha equal to the
     * settings transparency divided by 100.
     */
    private AlphaComposite dimComposite;
    private GripHandle body;
    private OrderList alarms;
    /**
     * May be null; setOverlay replaces it, and releaseOverlay releases it and clears it.
     */
    private AlarmBalloon overlay;
    private Direction direction;
    private AlignSide side;
    private AlarmSettings settings;
    /**
     * Reused by getHitArea, so every call returns this same rectangle with new values.
     */
    private final Rectangle bounds4 = new Rectangle();
    /**
     * Set by markLayoutDirty and cleared by the next paint, which then clamps the track into the
     * bounds.
     */
    private boolean layoutDirty = false;

    public AlarmTrackWidget(ChartSettings2 chartSettings, AlarmView owner) {
        super(chartSettings);
        this.owner = owner;
        this.settings = new AlarmSettings();
        body = new GripHandle();
        helper = new AlarmListenerProxy(this, owner);
        alarms = new OrderList(helper);
        // The alarms start with the owner's visibility at construction time.
        alarms.setVisible(owner.isVisible());
        // Applies the fresh settings (transparency, autohide, side, orientation, location), so the
        // body and alarms are laid out before the first paint.
        applyState();
    }

    @Override
    public void release() {
        // A second release returns here; owner is cleared, so notifyOwner does nothing afterwards.
        if (isReleased2())
            return;
        alarms.release();
        helper.release();
        body.release();
        settings.release();
        owner = null;
        super.release();
    }

    public AlarmView getOwner() {
        return owner;
    }

    public void markLayoutDirty() {
        layoutDirty = true;
    }

    /**
     * Moves the track so its full extent (getWidth by getHeight), not only the body, fits inside
     * the bounds.
     */
    private void clampToBounds() {
        Rectangle b1 = getBounds();
        int newX = getX();
        int newY = getY();
        int width = getWidth();
        int height = getHeight();
        if (newX + width > b1.x + b1.width) {
            // Right-aligned tracks other than LEFT_TO_RIGHT have their alarms left of or under the
            // body's right edge, so only the body is pinned to the right border. Example: bounds x
            // 0, width 500, body width 20, track width 120, x 450: RIGHT_TO_LEFT gives 480,
            // LEFT_TO_RIGHT gives 380.
            if (side == AlignSide.RIGHT && direction != Direction.LEFT_TO_RIGHT)
                newX = b1.x + b1.width - body.getWidth();
            else
                newX = b1.x + b1.width - width;
        }
        // This check runs after the right-edge check, so the left edge wins when the track is
        // wider than the bounds.
        if (newX < b1.x)
            newX = b1.x;
        if (newY + height > b1.y + b1.height)
            newY = b1.y + b1.height - height;
        if (newY < b1.y)
            newY = b1.y;
        // setPosition, and with it refreshLayout, runs only when the track actually moved.
        if (newX != getX() || newY != getY())
            setPosition(newX, newY);
    }

    @Override
    public void setReleased(boolean v) {
        // The same flag enables the settings and shows or hides the body, and a hidden body makes
        // paint return at once.
        settings.setEnabled(v);
        body.setVisible(v);
        super.setReleased(v);
    }

    /**
     * Returns the font size measured by the shown alarms, or the font size of the owner when none
     * could be measured.
     */
    private float measureHeader(Graphics g) {
        float smallest = Float.NaN;
        // find the smallest local font size
        if (alarms.hasAlarms()) {
            // While smallest is still NaN, the measured size is taken as is, even if it is NaN.
            float fontSize = alarms.measureFontSize(g);
            if (Float.isNaN(smallest))
                smallest = fontSize;
            else if (!Float.isNaN(fontSize))
                smallest = Math.min(smallest, fontSize);
        }
        // Reached with no alarms or a NaN measurement; the owner's font size is used instead.
        if (Float.isNaN(smallest))
            smallest = owner.getFontSize();
        return smallest;
    }

    /**
     * The body and all shown alarms are painted.
     */
    @Override
    public void paint(Graphics g, InteractionMode mode) {
        // setReleased(false) hides the body, which stops all painting of the track.
        if (!body.isVisible())
            return;
        // geometry was invalidated by markLayoutDirty()
        if (layoutDirty) {
            // Cleared before clamping; the clamp runs once, before any geometry is read for
            // painting.
            layoutDirty = false;
            clampToBounds();
        }
        Graphics2D g2 = (Graphics2D) g;
        // dimmed unless the body or an alarm is hovered
        boolean hasContent = body.isHovered() || alarms.isHovered();
        // The current composite is kept so that the end of paint can restore it after the dimmed
        // drawing.
        Composite composite = null;
        if (!hasContent) {
            composite = g2.getComposite();
            g2.setComposite(dimComposite);
        }
        // Measured once and pushed into the alarms and the overlay, so all text shares one size.
        float fontSize = measureHeader(g);
        body.paint(g, mode);
        if (alarms.hasAlarms()) {
            alarms.setFontSize(fontSize);
            alarms.paint(g, mode);
        }
        AlarmBalloon overlay = this.overlay;
        // tooltip, if enabled in the settings
        if (overlay != null && settings.isDisplayTooltip()) {
            overlay.setFontSize(fontSize);
            overlay.paint(g, mode);
        }
        if (!hasContent)
            g2.setComposite(composite);
    }

    public int getX() {
        return body.getX();
    }

    public int getY() {
        return body.getY();
    }

    public void setPosition(int x, int y) {
        body.setLocation(x, y);
        refreshLayout();
    }

    /**
     * Horizontal directions add the widths, and vertical directions take the larger one; the 2px
     * gap is not counted. Example: body 20, alarms 100 gives 120 horizontally and 100 vertically.
     */
    public int getWidth() {
        int width = body.getWidth();
        if (direction == Direction.LEFT_TO_RIGHT || direction == Direction.RIGHT_TO_LEFT) {
            if (alarms.hasAlarms())
                width += alarms.getWidth();
        } else {
            if (alarms.hasAlarms())
                width = Math.max(width, alarms.getWidth());
        }
        return width;
    }

    /**
     * Mirrors getWidth: vertical directions add the heights, and horizontal directions take the
     * larger one.
     */
    public int getHeight() {
        int height = body.getHeight();
        if (direction == Direction.UP_TO_DOWN || direction == Direction.DOWN_TO_UP) {
            if (alarms.hasAlarms())
                height += alarms.getHeight();
        } else {
            if (alarms.hasAlarms())
                height = Math.max(height, alarms.getHeight());
        }
        return height;
    }

    /**
     * Reconfigure the tooltip with the current geometry metrics.
     */
    final void layoutOverlay() {
        // Area covers the body and alarms plus the 2px gap, widened by 2px on each side across the
        // track.
        AlarmBalloon overlay = this.overlay;
        if (overlay == null)
            return;
        int x = body.getX();
        int y = body.getY();
        int width = body.getWidth();
        int height = body.getHeight();
        if (direction == Direction.LEFT_TO_RIGHT || direction == Direction.RIGHT_TO_LEFT) {
            if (alarms.hasAlarms())
                width += alarms.getWidth() + 2;
            // enlarge to also overlap the largest alarm
            if (alarms.hasAlarms()) {
                // Spans the taller of body and alarms, then grows by 2px above and 2px below.
                height = Math.max(height, alarms.getOuterHeight());
                y = Math.min(y, alarms.getOuterY());
                y -= 2;
                height += 4;
            }
            // Right to left, the area ends at the body's right edge. Example: body x 300 width 20,
            // alarms 100: width 122, x 320 − 122 = 198.
            if (direction == Direction.RIGHT_TO_LEFT)
                x = body.getX() + body.getWidth() - width;
        } else {
            // enlarge to also overlap the largest alarm
            if (alarms.hasAlarms()) {
                width = Math.max(width, alarms.getOuterWidth());
                x = Math.min(x, alarms.getOuterX());
                x -= 2;
                width += 4;
            }
            if (alarms.hasAlarms())
                height += alarms.getHeight() + 2;
            // Down to up, the area ends at the body's bottom edge, the vertical counterpart of the
            // right-to-left case.
            if (direction == Direction.DOWN_TO_UP)
                y = body.getY() + body.getHeight() - height;
        }
        overlay.setVisibleArea(x, y, width, height);
        overlay.setDirection(direction);
        Rectangle b = getBounds();
        // Also passes the current chart bounds to the overlay as its container.
        overlay.setContainerBounds(b.x, b.y, b.width, b.height);
    }

    /**
     * Fits side and orientation of the track to the new location during a drag, so that the
     * alarms stay inside the viewport.
     */
    private void updateDirection(int x, int y) {
        Rectangle b = getBounds();
        // width1 and height1 are the track's length if laid out horizontally or vertically, asked
        // of body and alarms per direction.
        int width1 = body.widthFor(Direction.LEFT_TO_RIGHT);
        if (alarms.hasAlarms())
            width1 += alarms.widthFor(Direction.LEFT_TO_RIGHT);
        int height1 = body.heightFor(Direction.UP_TO_DOWN);
        if (alarms.hasAlarms())
            height1 += alarms.heightFor(Direction.UP_TO_DOWN);
        // Current cross-track width, the larger of body and alarms, used for the side flip.
        int width = body.getWidth();
        if (alarms.hasAlarms())
            width = Math.max(width, alarms.getWidth());

        // a horizontal track wider than the viewport is kept as it is while the body is inside the viewport
        if ((direction == Direction.LEFT_TO_RIGHT || direction == Direction.RIGHT_TO_LEFT) && b.width < width
                && body.getX() > b.x && body.getX() < b.x + b.width)
            return;
        // x and y are the drag target before clamping, while body.getX() and body.getY() already
        // hold the clamped location.
        AlignSide newSide = side;
        // flip the side when the track would run over the opposite border
        if (side == AlignSide.LEFT && x > b.x + b.width - width)
            newSide = AlignSide.RIGHT;
        else if (side == AlignSide.RIGHT && x < b.x + width - body.getWidth())
            newSide = AlignSide.LEFT;
        setSide(newSide);
        Direction newDirection = direction;
        // Tolerance in pixels around the bounds; inside it the track keeps its axis and only
        // reverses, and outside it the axis changes.
        int gap = 20;
        if (direction == Direction.LEFT_TO_RIGHT) {
            if (x >= b.x - gap && x <= b.x + b.width + gap) {
                // Reverses only if the whole track fits in the bounds but would run past the right
                // border from the body.
                if (width1 < b.width && body.getX() + width1 >= b.x + b.width)
                    newDirection = Direction.RIGHT_TO_LEFT;
            } else if (height1 < b.height && body.getY() + height1 >= b.y + b.height) {
                newDirection = Direction.DOWN_TO_UP;
            } else
                newDirection = Direction.UP_TO_DOWN;
        } else if (direction == Direction.RIGHT_TO_LEFT) {
            if (x >= b.x - gap && x <= b.x + b.width + gap) {
                // Reverses to left to right when the track, ending at the body's right edge, would
                // start left of the bounds.
                if (width1 < b.width && body.getX() + body.getWidth() - width1 < b.x)
                    newDirection = Direction.LEFT_TO_RIGHT;
            } else if (height1 < b.height && body.getY() + height1 >= b.y + b.height) {
                newDirection = Direction.DOWN_TO_UP;
            } else
                newDirection = Direction.UP_TO_DOWN;
        } else if (direction == Direction.UP_TO_DOWN) {
            if (y >= b.y - gap && y <= b.y + b.height + gap) {
                // Same rule on the vertical axis: reverses when the track would run past the
                // bottom.
                if (height1 < b.height && body.getY() + height1 >= b.y + b.height)
                    newDirection = Direction.DOWN_TO_UP;
            } else if (width1 < b.width && body.getX() + width1 >= b.x + b.width)
                newDirection = Direction.RIGHT_TO_LEFT;
            else
                newDirection = Direction.LEFT_TO_RIGHT;
        } else if (direction == Direction.DOWN_TO_UP) {
            if (y >= b.y - gap && y <= b.y + b.height + gap) {
                // Reverses to up to down when the track, ending at the body's bottom, would start
                // above the bounds.
                if (height1 < b.height && body.getY() + body.getHeight() - height1 < b.y)
                    newDirection = Direction.UP_TO_DOWN;
            } else if (width1 < b.width && body.getX() + width1 >= b.x + b.width)
                newDirection = Direction.RIGHT_TO_LEFT;
            else
                newDirection = Direction.LEFT_TO_RIGHT;
        }
        setDirection(newDirection);
    }

    /**
     * Relocates the alarms aligned at the body.<br> Hint: the gap between body and alarms is 2px.
     */
    private void placeAlarms() {
        if (direction == Direction.LEFT_TO_RIGHT) {
            // Alarms start 2px right of the body, top-aligned with it.
            int defXX2 = body.getX() + body.getWidth() + 2;
            if (alarms.hasAlarms())
                alarms.setLocation(defXX2, body.getY());
        } else if (direction == Direction.RIGHT_TO_LEFT) {
            int defXX1 = body.getX();
            if (alarms.hasAlarms()) {
                // Alarms end 2px left of the body. Example: body x 300, alarms width 100 gives x
                // 198.
                defXX1 -= alarms.getWidth() + 2;
                alarms.setLocation(defXX1, body.getY());
            }
        } else if (direction == Direction.UP_TO_DOWN) {
            int defXX1 = body.getX();
            // right aligned alarms end at the right edge of the body
            int width = body.getWidth();
            if (side == AlignSide.RIGHT) {
                if (alarms.hasAlarms())
                    width = Math.max(width, alarms.getWidth());
                // With right alignment the result is body right minus alarms width. Example: body
                // x 300 width 20, alarms 100: width 100, defXX1 220, and then 220 + 100 − 100 =
                // 220, so the alarms span 220 to 320.
                defXX1 = body.getX() + body.getWidth() - width;
            }
            int defY2 = body.getY() + body.getHeight() + 2;
            if (alarms.hasAlarms()) {
                if (side == AlignSide.RIGHT)
                    defXX1 = defXX1 + width - alarms.getWidth();
                alarms.setLocation(defXX1, defY2);
            }
        } else if (direction == Direction.DOWN_TO_UP) {
            int defXX1 = body.getX();
            int width = body.getWidth();
            if (side == AlignSide.RIGHT) {
                if (alarms.hasAlarms())
                    width = Math.max(width, alarms.getWidth());
                defXX1 = body.getX() + body.getWidth() - width;
            }
            int defYY1 = body.getY();
            if (alarms.hasAlarms()) {
                // Alarms sit above the body with a 2px gap; the horizontal rule is the same as for
                // up to down.
                defYY1 -= alarms.getHeight() + 2;
                if (side == AlignSide.RIGHT)
                    defXX1 = defXX1 + width - alarms.getWidth();
                alarms.setLocation(defXX1, defYY1);
            }
        }
    }

    /**
     * Keeps the body at the same relative position inside the new bounds.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        Rectangle b = getBounds();
        // With no previous extent there is no relative position to keep, so only the bounds are
        // set.
        if (b.width == 0 || b.height == 0) {
            super.setBounds(x, y, width, height);
            return;
        }
        // remember last metrics
        float scaleX = (body.getX() - b.x) / ((float) b.width - body.getWidth());
        float scaleY = (body.getY() - b.y) / ((float) b.height - body.getHeight());
        super.setBounds(x, y, width, height);
        int defX = x + Math.round(scaleX * (width - body.getWidth()));
        int defY = y + Math.round(scaleY * (height - body.getHeight()));
        // Clamped the same way handleDrag clamps the body.
        defX = Math.max(Math.min(defX, b.x + b.width - body.getWidth()), b.x);
        defY = Math.max(Math.min(defY, b.y + b.height - body.getHeight()), b.y);
        body.setLocation(defX, defY);
        // Alarms and overlay follow the moved body in this order, because layoutOverlay reads the
        // alarm locations.
        placeAlarms();
        layoutOverlay();
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        // An unchanged value returns without relayout; otherwise settings, body and alarms all get
        // the new orientation.
        if (this.direction == direction)
            return;
        this.direction = direction;
        settings.setOrientation(direction);
        body.setOrientation(direction);
        alarms.setOrientation(direction);
        refreshLayout();
    }

    public void setSide(AlignSide side) {
        if (this.side == side)
            return;
        // Stored in the settings too, so captureSettings and the dialog see the current side.
        this.side = side;
        settings.setAlignment(side);
        refreshLayout();
    }

    /**
     * Returns whether the body or an alarm is hovered.
     */
    public boolean hasContent() {
        return body.isHovered() || alarms.isHovered();
    }

    /**
     * Releases the highlighted content.
     */
    @Override
    public boolean resetSelection() {
        // Nothing hovered: returns false and changes nothing.
        if (!hasContent())
            return false;
        // The body drops its pressed state, and the alarms lose highlight and visibility before
        // the overlay is released.
        body.consumePress();
        alarms.clearHighlight();
        alarms.setShown(false);
        releaseOverlay();
        return true;
    }

    @Override
    public boolean handleHover(int x, int y) {
        // Whether anything was hovered before this move, used to detect entering and leaving the
        // track.
        boolean overlayAlive = alarms.isHovered() || body.isHovered();
        // handle the body first
        if (body.updateHover(x, y)) {
            // Entering the body from outside shows the alarms.
            if (!overlayAlive)
                alarms.setShown(true);
            if (alarms.isHovered())
                alarms.updateHover(x, y);
            return true;
        }
        alarms.updateHover(x, y);
        boolean repaint = alarms.isHovered();
        if (!repaint && overlayAlive) {
            // keep the alarms shown while the mouse is inside the track
            int minX = Math.min(body.getX(), alarms.getX());
            int minY = Math.min(body.getY(), alarms.getY());
            repaint = minX <= x && x <= minX + getWidth() && minY <= y && y <= minY + getHeight();
            if (!repaint) {
                // Leaving the track hides the alarms and releases the overlay; true asks for a
                // repaint.
                alarms.setShown(false);
                releaseOverlay();
                return true;
            }
        }
        return repaint;
    }

    @Override
    public boolean handlePress(int x, int y) {
        // The result comes only from canDrag; a drag starts only when something is hovered.
        boolean result = body.canDrag(x, y) || alarms.canDrag(x, y);
        if (hasContent()) {
            dragState = new ViewBase(this);
            // Grab offset of the press from the body. Example: press at (310, 205) with the body
            // at (300, 200) gives 10 and 5.
            dragState.minWidth = x - body.getX();
            dragState.minHeight = y - body.getY();
            releaseOverlay();
        }
        return result;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        if (dragState == null)
            return false;

        // the owner's view is hidden while dragging
        if (!dragState.visible) {
            // Hidden once per drag; the flag tells release and the drag end to show the view
            // again.
            owner.hideView();
            dragState.visible = true;
        }
        Rectangle b = getBounds();
        // The body is clamped so it stays wholly inside the bounds.
        int defX = Math.max(Math.min(x - dragState.minWidth, b.x + b.width - body.getWidth()), b.x);
        int defY = Math.max(Math.min(y - dragState.minHeight, b.y + b.height - body.getHeight()), b.y);
        body.setLocation(defX, defY);
        Direction oldDirection = getDirection();
        // Uses the unclamped target, so updateDirection can tell when the mouse has gone past a
        // border.
        updateDirection(x - dragState.minWidth, y - dragState.minHeight);
        Direction newDirection = getDirection();
        boolean hasChanged = false;
        // a reversed direction keeps the outer edge of the track in place
        if (newDirection != oldDirection) {
            if (newDirection == Direction.LEFT_TO_RIGHT && oldDirection == Direction.RIGHT_TO_LEFT) {
                // Moves the body to the end of the track where the alarms were, so the track's
                // extent stays in place when it reverses.
                defX = body.getX() - getWidth() + body.getWidth();
                hasChanged = true;
            } else if (newDirection == Direction.RIGHT_TO_LEFT && oldDirection == Direction.LEFT_TO_RIGHT) {
                defX = body.getX() + getWidth() - body.getWidth();
                hasChanged = true;
            } else if (newDirection == Direction.UP_TO_DOWN && oldDirection == Direction.DOWN_TO_UP) {
                defY = body.getY() - getHeight() + body.getHeight();
                hasChanged = true;
            } else if (newDirection == Direction.DOWN_TO_UP && oldDirection == Direction.UP_TO_DOWN) {
                defY = body.getY() + getHeight() - body.getHeight();
                hasChanged = true;
            }
            // Re-clamped because the moved body may now lie outside the bounds.
            defX = Math.max(Math.min(defX, b.x + b.width - body.getWidth()), b.x);
            defY = Math.max(Math.min(defY, b.y + b.height - body.getHeight()), b.y);
            body.setLocation(defX, defY);
        }
        // Relayout runs after the final body location, alarms first, because layoutOverlay reads
        // them.
        placeAlarms();
        layoutOverlay();

        // After a direction change with the body no longer under the mouse: a moved body gets a
        // new grab offset, and otherwise the drag ends and the owner's view returns.
        if (!body.isHovered() && newDirection != oldDirection) {
            if (hasChanged) {
                dragState.minWidth = x - body.getX();
                dragState.minHeight = y - body.getY();
            } else {
                if (dragState.visible)
                    owner.showView();
                dragState = null;
            }
        }
        return true;
    }

    @Override
    public boolean handleRelease(int x, int y) {
        // Reports whether the body, or else the alarms, can drop at this point.
        boolean result = body.canDrop(x, y);
        if (!result)
            result = alarms.canDrop(x, y);
        if (dragState != null) {
            // Applies the final location; this call can itself end the drag, so dragState is
            // checked again.
            handleDrag(x, y);
            if (dragState != null && dragState.visible)
                owner.showView();
            dragState = null;
            result = true;
        }
        return result;
    }

    @Override
    public boolean handleClick(int x, int y) {
        // The result comes only from canResize; a click on hovered content also hides the alarms
        // and releases the overlay.
        boolean result = body.canResize(x, y) || alarms.canResize(x, y);
        // remove all displayed alarms
        if (hasContent()) {
            alarms.clearHighlight();
            alarms.setShown(false);
            releaseOverlay();
        }
        return result;
    }

    @Override
    public boolean handleDoubleClick(int x, int y) {
        if (body.canSelect(x, y)) {
            // Location is written into the settings first, so the dialog shows the current
            // position.
            captureSettings();
            AlarmViewHolder info = new AlarmViewHolder(this, owner);
            AlarmSettingsDialog dialog = new AlarmSettingsDialog(settings, info);
            dialog.showPopupOnTop(getOwner().getComponent(), true);
            if (dialog.isConfirmed()) {
                AlarmSettings r = dialog.getSettings();
                // The dialog's copy is merged and released; applyState relays out the track before
                // the owner is told.
                settings.copyFrom(r);
                r.release();
                applyState();
                owner.settingsChanged();
            }
            // Dialog and holder are released whether or not the dialog was confirmed.
            dialog.dispose();
            info.release();
            return true;
        }
        return alarms.canSelect(x, y);
    }

    @Override
    public boolean showContextMenu(int x, int y) {
        // Opens the same settings dialog as a double-click on the body, placed at the clicked
        // point, but only over the body or the alarms.
        if (!body.canScroll(x, y) && !alarms.canScroll(x, y))
            return false;
        captureSettings();
        AlarmViewHolder info = new AlarmViewHolder(this, owner);
        AlarmSettingsDialog dialog = new AlarmSettingsDialog(settings, info);
        dialog.showPopupAtPoint(getOwner().getComponent(), new Point(x, y), true);
        if (dialog.isConfirmed()) {
            AlarmSettings r = dialog.getSettings();
            settings.copyFrom(r);
            r.release();
            applyState();
            owner.settingsChanged();
        }
        dialog.dispose();
        info.release();
        return true;
    }

    @Override
    public boolean handleScroll(int x, int y, int button) {
        return body.canDragAt(x, y, button) || alarms.canDragAt(x, y, button);
    }

    public void saveAlarms(XmlNode root) {
        // Without alarms no "alarms" child is written.
        if (alarms.hasAlarms()) {
            XmlNode track = new XmlNode("alarms");
            alarms.save(track);
            root.addChild(track);
        }
    }

    public void loadAlarms(XmlNode root) {
        // Any Throwable while loading is reported, and applyState still runs afterwards.
        try {
            if (root == null)
                return;
            if (alarms.hasAlarms()) {
                XmlNode child = root.getChild("alarms");
                if (child != null)
                    alarms.load(child);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "load settings for ALM");
        }
        applyState();
    }

    private void captureSettings() {
        // Copies the body location into the settings; getSettings and both dialogs call this
        // first.
        settings.setLocation(getX(), getY());
    }

    public AlarmSettings getSettings() {
        captureSettings();
        return settings;
    }

    public void setSettings(AlarmSettings settings) {
        this.settings.copyFrom(settings);
        applyState();
    }

    protected void setOverlay(AlarmBalloon o) {
        // The previous overlay is only detached, not released; layoutOverlay returns early when o
        // is null.
        if (overlay != null)
            detachOverlay(overlay);
        overlay = o;
        layoutOverlay();
    }

    protected void detachOverlay(AlarmBalloon o) {
        // Clears only when o is the current overlay, so a stale balloon cannot detach a newer one.
        if (overlay == o)
            overlay = null;
    }

    private void releaseOverlay() {
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
    }

    public void setAlarms(ObjectListView values) {
        alarms.setAlarms(values);
    }

    public void addAlarm(ChartAlarm alarm) {
        alarms.addAlarm(alarm);
    }

    public void removeAlarm(ChartAlarm alarm) {
        alarms.removeAlarm(alarm);
    }

    public ChartAlarm getSelectedAlarm() {
        return alarms.getSelectedAlarm();
    }

    public void refreshLayout() {
        // The alarms are laid out first so that their sizes below are current.
        if (alarms.hasAlarms())
            alarms.updateLayout();
        // Horizontal tracks make the body as tall as the alarms, and vertical tracks make it as
        // wide; with no alarms the size is 0.
        if (direction == Direction.LEFT_TO_RIGHT) {
            int y = 0;
            if (alarms.hasAlarms() && alarms.getHeight() > 0)
                y = Math.max(y, alarms.getHeight());
            body.setHeight(y);
        } else if (direction == Direction.RIGHT_TO_LEFT) {
            int y = 0;
            if (alarms.hasAlarms() && alarms.getHeight() > 0)
                y = Math.max(y, alarms.getHeight());
            body.setHeight(y);
        } else if (direction == Direction.UP_TO_DOWN) {
            int x = 0;
            if (alarms.hasAlarms() && alarms.getWidth() > 0)
                x = Math.max(x, alarms.getWidth());
            body.setWidth(x);
        } else if (direction == Direction.DOWN_TO_UP) {
            int x = 0;
            if (alarms.hasAlarms() && alarms.getWidth() > 0)
                x = Math.max(x, alarms.getWidth());
            body.setWidth(x);
        }
        // Placement reads the body size set above, and the overlay reads the placed alarms, so
        // this order is required.
        placeAlarms();
        layoutOverlay();
    }

    private void applyState() {
        // The transparency is a percentage. Example: 40 gives an alpha of 0.4.
        dimComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, settings.getTransparency() / 100f);
        boolean p = !settings.isAutohide();
        // reset visibility
        alarms.setAlwaysShown(p);
        // Alarms start hidden until a hover shows them; the autohide setting decides whether they
        // are always shown.
        alarms.setShown(false);
        // Assigned directly, so no relayout happens here; setDirection (when changed) and
        // setPosition do the layout.
        side = settings.getAlignment();
        // side fitting is done only when dragging
        setDirection(settings.getOrientation());
        setPosition(settings.getX(), settings.getY());
    }

    /**
     * Relays a content change to {@link AlarmView}.
     */
    final void notifyOwner() {
        // Local copy; owner is null after release, and then nothing is relayed.
        AlarmView o = owner;
        if (o == null)
            return;
        o.contentChanged();
    }

    @Override
    public Rectangle getHitArea() {
        // The box starts at the body location and spans getWidth by getHeight, written into the
        // shared rectangle.
        bounds4.setBounds(getX(), getY(), getWidth(), getHeight());
        return bounds4;
    }

    @Override
    public boolean contains(int x, int y) {
        Direction direction = getDirection();
        int defX = getX();
        int defY = getY();
        int width1 = getWidth();
        int height1 = getHeight();
        // Always zero here, so the box is the full track extent; the comparisons are strict, so
        // edges are outside.
        int width2 = 0;
        int height2 = 0;
        boolean result;

        if (direction == Direction.LEFT_TO_RIGHT) {
            result = x > defX && y > defY && x < defX + width1 - width2 && y < defY + height1 - height2;
        } else if (direction == Direction.RIGHT_TO_LEFT) {
            // Right to left, the box ends at the body's right edge and reaches getWidth to the
            // left. Example: body x 300 width 20, track 120: x from 200 to 320 exclusive.
            defX += body.getWidth();
            result = x < defX && y > defY && x > defX - width1 + width2 && y < defY + height1 - height2;
        } else if (direction == Direction.DOWN_TO_UP) {
            // Down to up, the box ends at the body's bottom and reaches getHeight upward; up to
            // down uses the final branch.
            defY += body.getHeight();
            result = x > defX && y < defY && x < defX + width1 - width2 && y > defY - height1 + height2;
        } else
            result = x > defX && y > defY && x < defX + width1 - width2 && y < defY + height1 - height2;
        return result;
    }

}
