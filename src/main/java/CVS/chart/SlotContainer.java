/*
 * Lays out the slots supplied by a ChartPad as a row or column, tracks their combined bounds, and
 * relays paint and mouse events to each Slot. It also acts as owner for the slots and their
 * layouts, forwarding models, items and tooltips to the ChartViewHost. updateContentSize sets the
 * base size and computeBounds the larger hit area, and both are refreshed when slots change or
 * move. The event methods are gated by the visible and active flags, and most also by the changed
 * flag that handleMove sets.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.awt.Graphics;
import java.awt.Rectangle;

class SlotContainer extends LifecycleObject implements NodeOwner {
    private boolean visible;
    /**
     * Kept true while locked, because setActive and setLocked both OR it with locked.
     */
    private boolean active;
    private boolean locked;
    private Rectangle bounds;
    /**
     * Set by handleMove when any slot is selected and cleared by commitChange; the drag and drop
     * checks require it.
     */
    private boolean changed;
    private float spacing;
    private ChartViewHost host;
    private HostHolder model;
    private ChartPad source;
    private ObjectList slots;
    private Rectangle cachedBounds;

    /**
     * Field initializers run before this body, so rebuildSlots sees orientation LEFT_TO_RIGHT and
     * a bounds rectangle at (0,0). locked starts true, so active stays true until
     * setLocked(false).
     */
    public SlotContainer(ChartViewHost host) {
        this.host = host;
        this.model = new HostHolder(this, host);
        this.source = new ChartPad(this);
        this.slots = new ObjectList(this.source.getSlotCount());
        this.bounds = new Rectangle();
        this.rebuildSlots();
        this.visible = true;
        this.active = true;
        this.locked = true;
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        for (int i = 0; i < this.slots.size(); i++) {
            ((Slot)this.slots.get(i)).release();
        }
        this.slots.release();
        this.model.release();
        this.host = null;
        super.release();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setActive(boolean active) {
        this.active = active || this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        this.active = this.active || this.locked;
    }

    public int getX() {
        this.computeBounds();
        return this.cachedBounds.x;
    }

    public int getY() {
        this.computeBounds();
        return this.cachedBounds.y;
    }

    public int getWidth() {
        this.computeBounds();
        return this.cachedBounds.width;
    }

    public int getHeight() {
        this.computeBounds();
        return this.cachedBounds.height;
    }

    private void invalidateBounds() {
        this.cachedBounds = null;
    }

    /**
     * Starts at the base origin. Along the axis it sums the base widths or heights; across the
     * axis it spans each slot's effective bounds, which include a selected slot's attachment.
     * Example, horizontal at (0,0): two 46-wide slots, one selected and spanning y 0 to 62, give
     * width 92 and height 62.
     */
    private void computeBounds() {
        if (this.cachedBounds != null) {
            return;
        }
        int minX = this.bounds.x;
        int minY = this.bounds.y;
        int maxX = this.bounds.x, maxY = this.bounds.y;
        boolean horizontal = this.orientation == Orientation.LEFT_TO_RIGHT
                || this.orientation == Orientation.RIGHT_TO_LEFT;
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot)this.slots.get(i);
            if (horizontal) {
                maxX += slot.getBaseWidth();
                maxY = Math.max(maxY, slot.getY() + slot.getHeight());
                minY = Math.min(minY, slot.getY());
            } else {
                minX = Math.min(minX, slot.getX());
                maxX = Math.max(maxX, slot.getX() + slot.getWidth());
                maxY += slot.getBaseHeight();
            }
        }
        this.cachedBounds = new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    public int getContentWidth() {
        return this.bounds.width;
    }

    public int getContentHeight() {
        return this.bounds.height;
    }

    /**
     * Base size only, ignoring attachments: it sums along the orientation axis and takes the
     * maximum across it. Three 46 by 22 slots in a row give 138 by 22.
     */
    final void updateContentSize() {
        int width = 0, height = 0;
        boolean horizontal = this.orientation == Orientation.LEFT_TO_RIGHT
                || this.orientation == Orientation.RIGHT_TO_LEFT;
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            if (horizontal) {
                width += slot.getBaseWidth();
                height = Math.max(height, slot.getBaseHeight());
            } else {
                width = Math.max(width, slot.getBaseWidth());
                height += slot.getBaseHeight();
            }
        }
        this.bounds.width = width;
        this.bounds.height = height;
        this.invalidateBounds();
    }

    /**
     * Horizontal orientations return the base width and vertical ones the base height; getWidthFor
     * returns the other dimension.
     */
    public int getHeightFor(Orientation o) {
        return (o == Orientation.LEFT_TO_RIGHT || o == Orientation.RIGHT_TO_LEFT)
                ? this.bounds.width : this.bounds.height;
    }

    public int getWidthFor(Orientation o) {
        return (o == Orientation.LEFT_TO_RIGHT || o == Orientation.RIGHT_TO_LEFT)
                ? this.bounds.height : this.bounds.width;
    }

    /**
     * Shifts each slot by the same delta as the origin, so the spacing between slots is kept.
     */
    public void setLocation(int x, int y) {
        int dx = x - this.bounds.x;
        int dy = y - this.bounds.y;
        this.bounds.setLocation(x, y);
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            slot.setPosition(slot.getBaseX() + dx, slot.getBaseY() + dy);
        }
        this.invalidateBounds();
    }

    private Orientation orientation = Orientation.LEFT_TO_RIGHT;
    private ColumnMode listener;

    /**
     * Existing slot positions are not recomputed here; rebuildSlots lays slots out along the
     * orientation.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public void paint(Graphics graphics, InteractionMode mode) {
        if (!this.visible || !this.active) {
            return;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            // Each slot gets its scale first and is then painted.
            slot.paintScaled(graphics, this.spacing);
            slot.paint(graphics, mode);
        }
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    /**
     * Math.min propagates NaN, so the result is NaN when the container is hidden, inactive or
     * empty, or when any slot reports NaN.
     */
    public float measureMinHeight(Graphics graphics) {
        float minHeight = Float.NaN;
        if (!this.visible || !this.active) {
            return minHeight;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            if (i == 0) {
                minHeight = slot.measureBaseline(graphics);
            } else {
                minHeight = Math.min(minHeight, slot.measureBaseline(graphics));
            }
        }
        return minHeight;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public boolean handleMove(int x, int y) {
        if (!this.visible || !this.active) {
            return false;
        }
        boolean moved = false;
        // Every slot receives the move so previously selected slots can deselect, and the flag is
        // ORed after each call.
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            slot.handleMove(x, y);
            moved = moved || slot.isSelected();
        }
        this.changed = moved;
        return moved;
    }

    /**
     * Unlike the other handlers, this ignores active. It clears the flag and lets every slot drop
     * its hover state, ignoring their results.
     */
    public boolean commitChange() {
        if (!this.visible) {
            return false;
        }
        if (!this.changed) {
            return false;
        }
        this.changed = false;
        for (int i = 0; i < this.slots.size(); i++) {
            ((Slot)this.slots.get(i)).hasPendingChange();
        }
        return true;
    }

    /**
     * Needs the changed flag. It forwards to each slot's bounds-checked handlePress and reports
     * true whether or not any slot handled it.
     */
    public boolean handleDrag(int x, int y) {
        if (!this.visible || !this.active) {
            return false;
        }
        if (this.changed == false) {
            return false;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            ((Slot) this.slots.get(i)).handlePress(x, y);
        }
        return true;
    }

    /**
     * Forwards to each slot's handleClick. Every slot is visited, and the result is true if any of
     * them handled it.
     */
    public boolean handlePress(int x, int y) {
        if (!this.visible || !this.active) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            boolean handled = slot.handleClick(x, y);
            result = result || handled;
        }
        return result;
    }

    /**
     * Forwards to each slot's handleDrag and stops at the first slot that takes the point.
     */
    public boolean handleClick(int x, int y) {
        if (!this.visible || !this.active) {
            return false;
        }
        for (int i = 0; i < this.slots.size(); i++) {
            if (((Slot) this.slots.get(i)).handleDrag(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drop, leave and accept answer from state alone and ignore the coordinates.
     */
    public boolean canDrop(int x, int y) {
        return this.visible && this.active && this.changed;
    }

    public boolean canLeave(int x, int y) {
        return this.visible && this.active && this.changed;
    }

    public boolean canAccept(int p1, int p2, int p3) {
        return this.visible && this.active && this.changed;
    }

    /**
     * Releases the old slots, creates one slot per pad slot sharing the single HostHolder, and
     * places them back to back from the origin. Example: origin (10,5), horizontal, three slots
     * give x at 10, 56 and 102, all at y 5.
     */
    public void rebuildSlots() {
        for (int i = 0; i < this.slots.size(); i++) {
            ((Slot)this.slots.get(i)).release();
        }
        this.slots.clear();

        for (int i = 0; i < this.source.getSlotCount(); i++) {
            Slot slot = new Slot(this, this.model, this.source.getSlot(i));
            this.slots.add(slot);
        }

        int x = this.bounds.x;
        int y = this.bounds.y;
        boolean horizontal = this.orientation == Orientation.LEFT_TO_RIGHT
                || this.orientation == Orientation.RIGHT_TO_LEFT;
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot)this.slots.get(i);
            slot.setPosition(x, y);
            if (horizontal)
                x += slot.getBaseWidth();
            else
                y += slot.getBaseHeight();
        }
        this.updateContentSize();
    }

    final ChartViewHost getOwner() {
        return this.host;
    }

    /**
     * Writes the pad's settings into the given node.
     */
    public void addItem(XmlNode e) {
        this.source.saveSettings(e);
    }

    /**
     * Reads the pad settings from the node, then rebuilds the slots and invalidates the host so
     * the new slots show.
     */
    public void removeItem(XmlNode e) {
        this.source.loadSettings(e);
        this.rebuildSlots();
        this.host.invalidate();
    }

    /**
     * Called by NameLookup when a name arrives.
     */
    final void refreshOwner() {
        this.host.refresh();
    }

    /**
     * Null when the host has no model.
     */
    final ChartKey getSelection() {
        SeriesDescriptor view = this.host.getModel();
        if (view == null) {
            return null;
        }
        return ChartKey.fromChart(view);
    }

    /**
     * Keeps the current model when the factory returns null.
     */
    final void applySelection(ChartKey selection) {
        SeriesDescriptor view = PrimitiveFactory.getInstance().withStyle(this.host.getModel(), selection);
        if (view == null) {
            return;
        }
        this.host.setModel(view);
    }

    /**
     * Only changes the pad's slot count.
     */
    public void setIndex(int index) {
        this.source.setSlotCount(index);
    }

    public void setListener(ColumnMode listener) {
        this.listener = listener;
    }

    public ColumnMode getListener() {
        return this.listener;
    }

    /**
     * Relies on updateCachedBounds having filled the cache for any slot with an attachment, which
     * holds because attachments exist only while selected. Returns on the first slot whose
     * enlarged bounds contain the point.
     */
    public boolean handleHover(int x, int y) {
        boolean result = false;
        for (int i = 0; i < this.slots.size(); i++) {
            Slot slot = (Slot) this.slots.get(i);
            if (slot == null) continue;
            slot.updateCachedBounds();
            if (slot.attachment == null) continue;
            boolean contains = slot.cachedBounds.contains(x, y);
            if (contains) {
                return contains;
            }
        }
        return result;
    }

    /**
     * Null descriptors are ignored.
     */
    @Override
    public void highlight(SeriesDescriptor descriptor) {
        if (descriptor == null) return;
        this.getOwner().setModel(descriptor);
    }

    @Override
    public void bindPort(ChartKey key, NamedItem item) {
        this.getOwner().addItem(key, item);
    }

    @Override
    public float getZoom() {
        return this.getOwner().getScale();
    }

    @Override
    public void applyStyle(ChartTooltip2 tooltip) {
        this.getOwner().addLabel(tooltip);
    }

    @Override
    public void applyDecoration(ChartTooltip2 tooltip) {
        this.getOwner().removeLabel(tooltip);
    }

    /**
     * Returns the internal rectangle rather than a copy, so a caller that changes it moves the
     * container's base bounds.
     */
    @Override
    public Rectangle getBounds() {
        return this.bounds;
    }
}
