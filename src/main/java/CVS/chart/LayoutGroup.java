package CVS.chart;

import java.awt.Graphics;
import java.awt.Rectangle;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * A row or column of LayoutItems built from the ResolutionList, followed by one title item. bounds
 * holds the base origin and base size. cachedBounds holds the full extent, which adds hovered
 * items and the title popup; it is rebuilt lazily after invalidateBounds.
 */
class LayoutGroup extends LifecycleObject {

    private boolean enabled;
    private boolean visible;
    private boolean pinned;
    private Rectangle bounds;
    private boolean dirty;
    private float scale;
    private ResolutionHost owner;
    private ResolutionList source;
    ResolutionPanel2 titleItem;
    private GroupAdapter adapter;
    private ObjectList items;
    private Rectangle cachedBounds;

        /**
         * Create a new layout group.
         * @param host the host
         */
        public LayoutGroup(ResolutionHost host) {
            adapter = new GroupAdapter(this, host);
            source = new ResolutionList(this);
            items = new ObjectList(source.size());
            titleItem = new ResolutionPanel2(this, adapter);
            owner = host;
            // bounds and titleItem must exist before rebuildItems, which reads bounds.x/y and
            // positions the title. The orientation initializer has already run, so the first
            // layout is left to right.
            bounds = new Rectangle();
            rebuildItems();
            enabled = true;
            visible = true;
            // Pinned from the start, so the group stays visible until setPinned(false) is called.
            pinned = true;
        }

        /** {@inheritDoc} */
        @Override
        public void release() {
            // Release is idempotent; a second call returns here.
            if (isReleased()) return;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                // Items are released before the list is disposed. owner is nulled last, after
                // which getOwner returns null.
                item.release();
            }
            items.release();
            titleItem.release();
            adapter.release();
            owner = null;
            super.release();
        }

        /**
         * Sets the enabled.
         *
         * @param flag The flag to set.
         */
        public void setEnabled(boolean flag) {
            enabled = flag;
        }

        /**
         * Returns the enabled.
         *
         * @return The current value.
         */
        public boolean getEnabled() {
            return enabled;
        }

        /**
         * Sets the visible.
         *
         * @param flag The flag to set.
         */
        public void setVisible(boolean flag) {
            // While pinned, visible is forced to true, so setVisible(false) has no effect.
            visible = flag || pinned;
        }

        /**
         * Sets the pinned state; a pinned group is always visible.
         *
         * @param flag The flag to set.
         */
        public void setPinned(boolean flag) {
            pinned = flag;
            // Unpinning does not hide the group; it stays visible until setVisible(false).
            visible = visible || pinned;
        }

        /**
         * Return x coordinate.
         *
         * @return the X
         */
        public int getX() {
            computeBounds();
            return cachedBounds.x;
        }

        /**
         * Return y coordinate.
         *
         * @return the Y
         */
        public int getY() {
            computeBounds();
            return cachedBounds.y;
        }

        /**
         * Return width.
         *
         * @return the width
         */
        public int getWidth() {
            computeBounds();
            return cachedBounds.width;
        }

        /**
         * Return height.
         *
         * @return the height
         */
        public int getHeight() {
            computeBounds();
            return cachedBounds.height;
        }

        /**
         * Invalidate bounds.
         */
        final void invalidateBounds() {
            cachedBounds = null;
        }

        /**
         * Compute bounds.
         */
        private void computeBounds() {
            // Horizontal: width is the sum of item base widths plus the title width. The y range
            // spans the item extents and the title popup. Unhovered items have no cached extent,
            // so they report their base y and height 0. Example: origin x=10, two items 22 wide,
            // title 30 wide, so maxX=84 and width=74. Vertical mirrors this on the other axis.
            if (cachedBounds != null) return;
            int minX = bounds.x;
            int minY = bounds.y;
            int maxX = bounds.x;
            int maxY = bounds.y;
            boolean horizontal =
                orientation == Orientation.LEFT_TO_RIGHT
                || orientation == Orientation.RIGHT_TO_LEFT;
            // Iteration is synchronized on the list, as in recomputeLayout.
            synchronized (items) {
                for (int i = 0; i < items.size(); i++) {
                    LayoutItem item = (LayoutItem) items.get(i);
                    if (horizontal) {
                        maxX += item.getBaseWidth();
                        maxY = Math.max(maxY, item.getY() + item.getHeight());
                        minY = Math.min(minY, item.getY());
                    } else {
                        minX = Math.min(minX, item.getX());
                        maxX = Math.max(maxX, item.getX() + item.getWidth());
                        maxY += item.getBaseHeight();
                    }
                }
            }
            if (horizontal) {
                maxX += titleItem.getWidth();
                maxY = Math.max(
                    maxY,
                    titleItem.getY() + titleItem.getPopupHeight());
                minY = Math.min(minY, titleItem.getY());
            } else {
                minX = Math.min(minX, titleItem.getX());
                maxX = Math.max(
                    maxX,
                    titleItem.getX() + titleItem.getPopupWidth());
                maxY += titleItem.getHeight();
            }
            cachedBounds = new Rectangle(minX, minY, maxX - minX, maxY - minY);
        }

        /**
         * Return base width.
         *
         * @return the width
         */
        public int getBaseWidth() {
            return bounds.width;
        }

        /**
         * Return base height.
         *
         * @return the height
         */
        public int getBaseHeight() {
            return bounds.height;
        }

        /**
         * Recompute layout from scratch.
         */
        final void recomputeLayout() {
            // Base size: item sizes are summed along the axis and maxed across it, and the title
            // adds along the axis. Across the axis, the title size is used only when no item gave
            // one. Example, horizontal: items 22x22 and 22x33 plus title 30x20 give 74x33. With no
            // items, the size is 30x20.
            int w = 0;
            int h = 0;
            boolean horizontal =
                orientation == Orientation.LEFT_TO_RIGHT
                || orientation == Orientation.RIGHT_TO_LEFT;
            synchronized (items) {
                for (int i = 0; i < items.size(); i++) {
                    LayoutItem item = (LayoutItem) items.get(i);
                    if (horizontal) {
                        w += item.getBaseWidth();
                        h = Math.max(h, item.getBaseHeight());
                    } else {
                        w = Math.max(w, item.getBaseWidth());
                        h += item.getBaseHeight();
                    }
                }
            }
            if (horizontal) {
                w += titleItem.getWidth();
                h = (h == 0) ? titleItem.getHeight() : h;
            } else {
                h += titleItem.getHeight();
                w = (w == 0) ? titleItem.getWidth() : w;
            }
            bounds.width = w;
            bounds.height = h;
            // Base size changed, so the next getX/getY/getWidth/getHeight recomputes the full
            // extent.
            invalidateBounds();
        }

        /**
         * Returns value of extent in orientation.
         *
         * @param o the orientation
         * @return the value
         */
        public int getExtent(Orientation o) {
            // Returns bounds.width when o is horizontal, and bounds.height when o is vertical.
            boolean h1 =
                (orientation == Orientation.LEFT_TO_RIGHT
                    || orientation == Orientation.RIGHT_TO_LEFT);
            boolean h2 =
                (o == Orientation.LEFT_TO_RIGHT
                    || o == Orientation.RIGHT_TO_LEFT);
            if (h2) {
                return bounds.width;
            } else {
                return bounds.height;
            }
        }

        /**
         * Returns value of breadth in orientation.
         *
         * @param o the orientation
         * @return the value
         */
        public int getBreadth(Orientation o) {
            // The complement of getExtent for the same o.
            boolean h1 =
                (orientation == Orientation.LEFT_TO_RIGHT
                     || orientation == Orientation.RIGHT_TO_LEFT);
            boolean h2 =
                (o == Orientation.LEFT_TO_RIGHT
                     || o == Orientation.RIGHT_TO_LEFT);
            if (h2) {
                return bounds.height;
            } else {
                return bounds.width;
            }
        }

        /**
         * Set x/y locations of this group.
         * @param x the x location
         * @param y the y location
         */
        public void setLocation(int x, int y) {
            // Items and title move by the same delta, so their relative layout is kept. Example:
            // moving from (10,5) to (40,5) shifts an item at x=32 to x=62.
            int deltaX = x - bounds.x;
            int deltaY = y - bounds.y;
            bounds.setLocation(x, y);
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                item.setLocation(
                    item.getBaseX() + deltaX,
                    item.getBaseY() + deltaY);
            }
            titleItem.setPosition(
                titleItem.getLeft() + deltaX,
                titleItem.getTop() + deltaY);
            invalidateBounds();
        }

        /** Item orientation. */
        Orientation orientation = Orientation.LEFT_TO_RIGHT;

        /**
         * Sets the value of orientation.
         *
         * @param value The value to set.
         */
        public void setOrientation(Orientation value) {
            if (orientation == value) {
            	return;
            }
            // Only the field changes here. Item and title positions keep the old axis until
            // rebuildItems runs.
            orientation = value;
        }

        /**
         * Returns the value of orientation.
         *
         * @return The current value.
         */
        public Orientation getOrientation() {
            return orientation;
        }

        /**
         * Paint this on given surface.
         *
         * @param g  the surface
         * @param mode the interaction mode
         */
        public void paint(Graphics g, InteractionMode mode) {
            // Items draw their scaled layer, then their normal layer. The title is drawn last,
            // over the items.
            if (!enabled || !visible) return;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                item.paintScaled(g, scale);
                item.paint(g, mode);
            }
            titleItem.paint(g, mode);
        }

        /**
         * Returns the scale.
         *
         * @return The current value.
         */
        public float getScale() {
            return scale;
        }

        /**
         * Sets the scale.
         *
         * @param value The value to set.
         */
        public void setScale(float value) {
            scale = value;
        }

        /**
         * Measure contents on the given surface.
         *
         * @param g the surface
         * @return the min width
         */
        public float measure(Graphics g) {
            // Returns NaN when disabled, hidden or empty; otherwise the smallest item measure. The
            // title is not measured. Math.min yields NaN if any item returns NaN.
            float minWidth = Float.NaN;
            if (!enabled || !visible) return minWidth;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                if (i == 0) {
                    minWidth = item.measure(g);
                } else {
                    minWidth = Math.min(minWidth, item.measure(g));
                }
            }
            return minWidth;
        }

        /**
         * @return the state cached by the last hover check
         */
        public boolean isDirty() {
            return dirty;
        }

        /**
         * Perform a hover check and cache state values.
         * @param mx mouse x
         * @param my mouse y
         * @return hover/hit state
         */
        public boolean updateState(int mx, int my) {
            // Every item gets updateHover, even after one is already hovered, because the call
            // comes before the ||. The result is cached in dirty, which gates commitChanges,
            // mouseDragged and the canDrag/canDrop/canScroll answers.
            if (!enabled || !visible) return false;
            boolean temp = false;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                item.updateHover(mx, my);
                temp = temp || item.isHovered();
            }
            titleItem.mouseMoved(mx, my);
            temp = temp || titleItem.isHovered();
            dirty = temp;
            return temp;
        }

        /**
         * Commit changes if the group has flagged changes as dirty.
         * @return whether changes were applied
         */
        public boolean commitChanges() {
            // Works even when hidden. Returns true at most once per hover check that found
            // something hovered, because dirty is cleared here.
            if (!enabled) return false;
            if (dirty) {
                dirty = false;
                for (int i = 0; i < items.size(); i++) {
                    LayoutItem item = (LayoutItem) items.get(i);
                    item.isDirty();
                }
                titleItem.isActive();
                return true;
            }
            return false;
        }

        /**
         * Forward drag events to the items and the title.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether the event was forwarded
         */
        public boolean mouseDragged(int x, int y) {
            // Only forwarded while the last updateState found a hover. Returns true once
            // forwarded, whatever the items did.
            if (!enabled || !visible || !dirty) return false;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                item.mousePressed(x, y);
            }
            titleItem.mouseReleased(x, y);
            return true;
        }

        /**
         * Forward press events to all items and the title.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether any of them handled the event
         */
        public boolean mousePressed(int x, int y) {
            // Every item and the title receive the event; state is computed before the ||, so
            // there is no short-circuit.
            if (!enabled || !visible) return false;
            boolean temp = false;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                boolean state = item.mouseReleased(x, y);
                temp = temp || state;
            }
            boolean state = titleItem.mouseWheelMoved(x, y);
            temp = temp || state;
            return temp;
        }

        /**
         * Forward release events until one item or the title handles it.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether the event was handled
         */
        public boolean mouseReleased(int x, int y) {
            // Stops at the first item that reports handling; the title is reached only when no
            // item did.
            if (!enabled || !visible) return false;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                if (item.mouseDragged(x, y)) return true;
            }
            return titleItem.mousePressed(x, y);
        }

        /**
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether a drag may start
         */
        public boolean canDrag(int x, int y) {
            // Coordinates do not affect the answer; it is the last hover state while enabled and
            // visible. The same holds for canDrop and canScroll.
            if (!enabled || !visible) return false;
            return dirty ? true : false;
        }

        /**
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether a drop is accepted
         */
        public boolean canDrop(int x, int y) {
            if (!enabled || !visible) return false;
            return dirty ? true : false;
        }

        /**
         * @param x the x coordinate
         * @param y the y coordinate
         * @param wheel the wheel rotation
         * @return whether scrolling is accepted
         */
        public boolean canScroll(int x, int y, int wheel) {
            if (!enabled || !visible) return false;
            return dirty ? true : false;
        }

        /**
         * Recreate items from source.
         */
        public void rebuildItems() {
            // Old items are released before the list is cleared. Each new item builds its own
            // parts and reads the current orientation.
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                item.release();
            }
            items.clear();
            for (int i = 0; i < source.size(); i++) {
                LayoutItem item = new LayoutItem(this, adapter, source.getItem(i));
                items.add(item);
            }
            // Items are placed back to back from the base origin, with the title right after the
            // last one. Example: horizontal, origin x=10, two items 22 wide give item x=10 and 32,
            // title x=54.
            int x = bounds.x;
            int y = bounds.y;
            boolean horizontal =
                orientation == Orientation.LEFT_TO_RIGHT
                || orientation == Orientation.RIGHT_TO_LEFT;
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                item.setLocation(x, y);
                if (horizontal) {
                    x += item.getBaseWidth();
                } else {
                	y += item.getBaseHeight();
                }
            }
            titleItem.setPosition(x, y);
            recomputeLayout();
        }

        /**
         * Add new resolution to the list.
         * @param il the item selected
         */
        final void addItem(ResolutionItem il) {
            // The item leaves the source list and its resolution goes to the owner. Needs an
            // unreleased group, since owner is null after release.
            source.removeItem(il);
            rebuildItems();
            owner.addResolution(il.getResolution());
            owner.refresh();
        }

        /**
         * Set the resolution.
         * @param item the resolution set
         */
        private void setInterval(NamedItem item) {
            // A resolution already in the list is ignored, with no rebuild or refresh.
            if (source.containsResolution(item)) return;
            source.addResolution(item);
            rebuildItems();
            owner.refresh();
        }

        /**
         * Returns owning resolution host.
         * @return the host
         */
        final ResolutionHost getOwner() {
            return owner;
        }

        /**
         * Return resolution style containing the defined list of resolutions.
         * @return the style
         */
        public ObjectListView getStyle() {
            return source.getResolutions();
        }

        /**
         * Set new resolution style.
         * @param value new value
         */
        public void setStyle(ObjectListView value) {
            source.setResolutions(value);
            rebuildItems();
            owner.refresh();
        }

        /**
         * Returns the code for the given interval.
         * @param item the item
         * @return the short code
         */
        final String intervalCode(NamedItem item) {
            // null gives "". Unit must be non-null, and matching is case sensitive; an unknown
            // unit gives "". Count 1 drops the number only for calendar units. Examples: day 1
            // gives "D", day 5 gives "5D", intraday 15 gives "15", tick 100 gives "100T".
            if (item == null) return "";
            String unit = item.getUnit();
            int count = item.getCount();
            if (unit.equals("day")) {
                if (count == 1) return "D";
                return String.valueOf(count) + "D";
            } else if (unit.equals("week")) {
                if (count == 1) return "W";
                return String.valueOf(count) + "W";
            } else if (unit.equals("month")) {
                if (count == 1) return "M";
                return String.valueOf(count) + "M";
            } else if (unit.equals("quarterly")) {
                if (count == 1) return "Q";
                return String.valueOf(count) + "Q";
            } else if (unit.equals("yearly")) {
                if (count == 1) return "Y";
                return String.valueOf(count) + "Y";
            } else if (unit.equals("intraday")) {
                return String.valueOf(count);
            } else if (unit.equals("tick")) {
              return String.valueOf(count)+"T";
            } else if (unit.equals("volume")) {
              return String.valueOf(count)+"V";
            } else if (unit.equals("pchange")) {
              return String.valueOf(count)+"P";
            } else if (unit.equals("prange")) {
              return String.valueOf(count)+"R";
            }
            return "";
        }

        /**
         * Convert interval to text value.
         * @param item the item
         * @return the text
         */
        private String intervalLabel(NamedItem item) {
            // Same units and null rule as intervalCode. The noun stays singular for any count.
            // Examples: day 1 gives "Daily", day 3 gives "3 Day", intraday 5 gives "5 Minute".
            if (item == null) return "";
            String unit = item.getUnit();
            int count = item.getCount();
            if (unit.equals("day")) {
                if (count == 1) return "Daily";
                return String.valueOf(count) + " Day";
            } else if (unit.equals("week")) {
                if (count == 1) return "Weekly";
                return String.valueOf(count) + " Week";
            } else if (unit.equals("month")) {
                if (count == 1) return "Monthly";
                return String.valueOf(count) + " Month";
            } else if (unit.equals("quarterly")) {
                if (count == 1) return "Quarterly";
                return String.valueOf(count) + " Quarter";
            } else if (unit.equals("yearly")) {
                if (count == 1) return "Yearly";
                return String.valueOf(count) + " Year";
            } else if (unit.equals("intraday")) {
                return String.valueOf(count) + " Minute";
            } else if (unit.equals("tick")) {
              return String.valueOf(count)+" Tick";
            } else if (unit.equals("volume")) {
              return String.valueOf(count)+" Volume";
            } else if (unit.equals("pchange")) {
              return String.valueOf(count)+" Price Change";
            } else if (unit.equals("prange")) {
              return String.valueOf(count)+" Price Range";
            }
            return "";
        }

        /**
         * Check if point is inside this.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return true if inside
         */
        public boolean hitTest(int x, int y) {
            // The popup is tested first, as a square whose side is its larger dimension, with
            // edges excluded. Example: popup at (100,50) sized 40x120 accepts x from 101 to 219.
            boolean popupTest = false;
            if (titleItem != null && titleItem.popup != null) {
                Box2 p = titleItem.popup;
                int px = p.getX();
                int py = p.getY();
                int sizeAdj =
                    Math.max(p.getWidth(), p.getHeight());
                popupTest = (x > px && x < px
                    + sizeAdj && y > py && y < py + sizeAdj);
            }
            if (popupTest) {
                return popupTest;
            }
            // Only hovered items have a cached extent, so unhovered items never hit. The title
            // itself is not tested, only its popup.
            for (int i = 0; i < items.size(); i++) {
                LayoutItem item = (LayoutItem) items.get(i);
                if (item == null) continue;
                item.refreshBounds();
                if (item.cachedBounds == null) continue;
                boolean value = item.cachedBounds.contains(x, y);
                if (value) {
                    return value;
                }
            }
            return popupTest;
        }
    }
