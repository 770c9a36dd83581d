package CVS.chart;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;
import CVS.LifecycleObject;

/**
 * One cell holding a label part and a handle part. bounds is the base 22x22 cell. cachedBounds is
 * the enlarged extent, which exists only while hovered.
 */
class LayoutItem extends LifecycleObject {

        private Rectangle bounds;
        Rectangle cachedBounds;
        private LabelPart labelPart;
        private HandlePart handlePart;
        private boolean hovered;
        final LayoutGroup parent;

        /**
         * Create an item for a given interval
         * @param pLayoutGroup the owning group
         * @param adapter the adapter
         * @param il the resolution selection item
         */
        public LayoutItem(LayoutGroup pLayoutGroup, GroupAdapter adapter, ResolutionItem il) {
            // Parts are positioned from this cell at the origin; setLocation later shifts them by
            // a delta.
            bounds = new Rectangle(0, 0, 22, 22);
            Objects.requireNonNull(pLayoutGroup);
            parent = pLayoutGroup;
            labelPart = new LabelPart(pLayoutGroup, adapter, il);
            handlePart = new HandlePart(pLayoutGroup, adapter, il);
            // With p=1 the label sits at (1,1) and is 20x20.
            int p = 1; // part spacing
            labelPart.setPosition(bounds.x + p, bounds.y + p);
            labelPart.setSize(bounds.width - 2 * p, bounds.height - 2 * p);
            boolean horizontal =
                (pLayoutGroup.getOrientation() == Orientation.LEFT_TO_RIGHT
                || pLayoutGroup.getOrientation() == Orientation.RIGHT_TO_LEFT);
            // Horizontal: the handle goes below the label at y=1+20+1+1=23, sized 20x10. Vertical:
            // it goes right of the label at x=23, sized 20x20.
            if (horizontal) {
                handlePart.setPosition(bounds.x + p, labelPart.getY()
                    + labelPart.getHeight() + p + 1);
                handlePart.setSize(bounds.width - 2 * p, 10);
            } else {
                handlePart.setPosition(labelPart.getX() + labelPart.getWidth()
                    + p + 1, bounds.y + p);
                handlePart.setSize(
                    bounds.width - 2 * p, bounds.height - 2 * p);
            }
            // May move the handle again based on the host bounds when it is shown, which needs
            // getOwner() to be non-null.
            layoutParts();
        }

        /** {@inheritDoc} */
        @Override
        public void release() {
            // Release is idempotent.
            if (isReleased()) return;
            labelPart.release();
            handlePart.release();
            super.release();
        }

        /**
         * Returns the x coordinate of this item (includes handle and popup
         * bounds).
         *
         * @return the X
         */
        public int getX() {
            // Without a cached extent, x/y fall back to the base cell and width/height return 0.
            refreshBounds();
            return cachedBounds != null ? cachedBounds.x : bounds.x;
        }

        /**
         * Returns the y coordinate of this item (includes handle and popup
         * bounds).
         *
         * @return the Y
         */
        public int getY() {
            refreshBounds();
            return cachedBounds != null ? cachedBounds.y : bounds.y;
        }

        /**
         * Returns the width of this item (includes handle and popup bounds).
         *
         * @return the width
         */
        public int getWidth() {
            refreshBounds();
            return cachedBounds != null ? cachedBounds.width : 0;
        }

        /**
         * Returns the height of this item (includes handle and popup bounds).
         *
         * @return the height
         */
        public int getHeight() {
            refreshBounds();
            return cachedBounds != null ? cachedBounds.height : 0;
        }

        /**
         * Clear cached values.
         */
        private void clearCache() {
            cachedBounds = null;
        }

        /**
         * Refresh bounds value.
         */
        final void refreshBounds() {
            // Computed only while hovered. Horizontal: height is 3p plus the label and handle
            // heights, and top is the higher part minus p. Example: label y=1 h=20 and handle y=23
            // h=10 give y=0 and height 33. Width stays at the base.
            if (cachedBounds != null) return;
            if (!hovered) return;
            cachedBounds = new Rectangle(bounds);
            int p = 1; // part spacing
            boolean horizontal =
                (parent.getOrientation() == Orientation.LEFT_TO_RIGHT
                || parent.getOrientation() == Orientation.RIGHT_TO_LEFT);
            if (horizontal) {
                cachedBounds.height = 3 * p
                    + labelPart.getHeight() + handlePart.getHeight();
                cachedBounds.y = Math.min(labelPart.getY(), handlePart.getY()) - p;
            } else {
                cachedBounds.width = 3 * p
                    + labelPart.getWidth() + handlePart.getWidth();
                cachedBounds.x = Math.min(labelPart.getX(), handlePart.getX()) - p;
            }
        }

        /**
         * Return base x coordinate.
         *
         * @return the x coordinate
         */
        public int getBaseX() {
            return bounds.x;
        }

        /**
         * Return base y coordinate.
         *
         * @return the y coordinate
         */
        public int getBaseY() {
            return bounds.y;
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
         * Set x/y locations of this item.
         * @param x the x location
         * @param y the y location
         */
        public void setLocation(int x, int y) {
            int dx = x - bounds.x;
            int dy = y - bounds.y;
            bounds.setLocation(x, y);
            labelPart.setPosition(labelPart.getX() + dx, labelPart.getY() + dy);
            handlePart.setPosition(handlePart.getX() + dx, handlePart.getY() + dy);
            clearCache();
        }

        /**
         * Layout parts of this item.
         */
        private void layoutParts() {
            int p = 1; // part spacing
            boolean horizontal =
                (parent.getOrientation() == Orientation.LEFT_TO_RIGHT
                    || parent.getOrientation() == Orientation.RIGHT_TO_LEFT);
            if (horizontal) {
                // w is the cross-axis span, height when horizontal. The handle flips above the
                // label when it would pass the bottom of the host bounds. Example: y=90, label 20,
                // handle 10 give w=33; 123 exceeds a host bottom of 100, so the handle goes above.
                int w = 2 * p + labelPart.getHeight();
                if (handlePart.isShown()) {
                    w += p + handlePart.getHeight();
                    Rectangle r =
                        parent.getOwner().getBounds();
                    if (bounds.y + w > r.y + r.height) {
                        handlePart.setPosition(
                            labelPart.getX(), labelPart.getY() - p - handlePart.getHeight() - 1);
                    } else {
                        handlePart.setPosition(
                            labelPart.getX(), labelPart.getY() + p + labelPart.getHeight() + 1);
                    }
                }
            } else {
                int w = 2 * p + labelPart.getWidth();
                if (handlePart.isShown()) {
                    w += p + handlePart.getWidth();
                    Rectangle r =
                        parent.getOwner().getBounds();
                    if (bounds.x + w > r.x + r.width) {
                        handlePart.setPosition(
                            labelPart.getX() - p - handlePart.getWidth() - 1, labelPart.getY());
                    } else {
                        handlePart.setPosition(
                            labelPart.getX() + p + labelPart.getWidth() + 1, labelPart.getY());
                    }
                }
            }
            // Part positions may have changed, so refreshBounds must recompute.
            clearCache();
        }

        /**
         * Determines size of contents based on the current scale.
         * @param g the graphics context
         * @return the scale measure applied
         */
        public float measure(Graphics g) {
            float v = labelPart.measure(g);
            return v;
        }

        /**
         * Paint this item on the given graphics context with scale applied.
         * @param g the graphics context
         * @param scale the scale
         */
        public void paintScaled(Graphics g, float scale) {
            labelPart.paintScaled(g, scale);
        }

        /**
         * Paint this item on the given graphics context.
         * @param g the graphics context
         * @param mode the interaction mode
         */
        public void paint(Graphics g, InteractionMode mode) {
            labelPart.paint(g, mode);
            handlePart.paint(g, mode);
        }

        /**
         * @return hover state of this item
         */
        public boolean isHovered() {
            return hovered;
        }

        /**
         * Update hover state of this item.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether coords are inside this item
         */
        public boolean updateHover(int x, int y) {
            // Hit-tests the hovered extent if cached, otherwise the base cell. Parts are untouched
            // when the item neither was nor is hovered.
            boolean temp = cachedBounds != null
                ? cachedBounds.contains(x, y)
                : bounds.contains(x, y);
            if (!hovered && !temp) {
                return false;
            }
            boolean oldHover = hovered;
            labelPart.updateHover(x, y);
            handlePart.updateHover(x, y);
            hovered = temp;
            // On a hover change, the parts are laid out again, then the group size, then the host.
            // The host may be null once the group is released.
            if (hovered != oldHover) {
                handlePart.setHovered(hovered);
                layoutParts();
                parent.recomputeLayout();
                ResolutionHost host =
                    parent.getOwner();
                if (host != null) {
                    host.relayout();
                }
            }
            return hovered || oldHover;
        }

        /**
         * Returns whether parts of this are dirty/have changed.
         * @return the dirty state
         */
        public boolean isDirty() {
            if (labelPart.isDirty()) return true;
            if (handlePart.isDirty()) return true;
            return false;
        }

        /**
         * Forward drag events to parts.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether a part handled the event
         */
        public boolean mouseDragged(int x, int y) {
            // Points outside the current extent are rejected; the label gets the first chance.
            if (cachedBounds != null) {
                if (!cachedBounds.contains(x, y)) return false;
            } else {
                if (!bounds.contains(x, y)) return false;
            }
            if (labelPart.mouseDragged(x, y)) return true;
            if (handlePart.mouseDragged(x, y)) return true;
            return false;
        }

        /**
         * Returns whether any parts have changes pending.
         * @return whether changes pending
         */
        public boolean hasPendingChanges() {
            // Short-circuit: handlePart.commitChanges is not called when the label's call returns
            // true.
            return labelPart.commitChanges() || handlePart.commitChanges();
        }

        /**
         * Forward press events to parts.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether a part handled the event
         */
        public boolean mousePressed(int x, int y) {
            if (cachedBounds != null) {
                if (!cachedBounds.contains(x, y)) return false;
            } else {
                if (!bounds.contains(x, y)) return false;
            }
            if (labelPart.mousePressed(x, y)) return true;
            if (handlePart.mousePressed(x, y)) return true;
            return false;
        }

        /**
         * Forward release events to parts while changes are pending.
         * @param x the x coordinate
         * @param y the y coordinate
         * @return whether a part handled the event
         */
        public boolean mouseReleased(int x, int y) {
            // No position check here; parts get the event only when a part reported changes.
            if (!hasPendingChanges()) return false;
            if (labelPart.mouseReleased(x, y)) return true;
            if (handlePart.mouseReleased(x, y)) return true;
            return false;
        }
    }
