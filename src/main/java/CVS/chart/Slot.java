/*
 * Represents one 46 by 22 cell of a slot row. The cell holds a SlotContent inset by one pixel and,
 * while selected, a NodeLayout attachment with interval choices, a save marker and a clean icon.
 * handleMove drives selection and creates or disposes the attachment. layoutAttachment places the
 * attachment beside the content inside the owner's viewport, and updateCachedBounds unions both
 * into an enlarged hit area. Press, drag and click handlers try the content first and fall back to
 * the attachment. The parent resizes and the host updates whenever the attachment appears or goes
 * away.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Sorter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Objects;

class Slot extends LifecycleObject {
    private Rectangle bounds;
    /**
     * Union of content and attachment while selected; null means the base bounds apply. Cleared
     * whenever positions change.
     */
    Rectangle cachedBounds;
    private SlotContent content;
    /**
     * Non-null only while selected: handleMove creates it on selection, and deselection or
     * removeAttachment disposes it.
     */
    NodeLayout attachment;
    private HostHolder hostRef;
    private ChartSlot seriesRef;
    private boolean selected;
    final SlotContainer parent;

    public Slot(SlotContainer parent, HostHolder hostRef, ChartSlot seriesRef) {
        Objects.requireNonNull(parent);
        this.parent = parent;
        this.hostRef = hostRef;
        this.seriesRef = seriesRef;
        this.bounds = new Rectangle(0, 0, 46, 22);
        this.content = new SlotContent(this, hostRef, seriesRef);
        // Content fills the cell minus one pixel on each side, so it is 44 by 20 at offset (1,1).
        int margin = 1;
        this.content.setLocation(margin, margin);
        this.content.setSize(this.bounds.width - 2*margin, this.bounds.height - 2*margin);
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        this.content.release();
        if (this.attachment != null) {
            this.attachment.release();
            this.attachment = null;
        }
        this.hostRef = null;
        this.seriesRef = null;
        super.release();
    }

    /**
     * Each getter reports the enlarged selection bounds when the cache is filled and the base cell
     * otherwise.
     */
    public int getX() {
        this.updateCachedBounds();
        return this.cachedBounds != null ? this.cachedBounds.x : this.bounds.x;
    }

    public int getY() {
        this.updateCachedBounds();
        return this.cachedBounds != null ? this.cachedBounds.y : this.bounds.y;
    }

    public int getWidth() {
        this.updateCachedBounds();
        return this.cachedBounds != null ? this.cachedBounds.width : this.bounds.width;
    }

    public int getHeight() {
        this.updateCachedBounds();
        return this.cachedBounds != null ? this.cachedBounds.height : this.bounds.height;
    }

    private void clearCache() {
        this.cachedBounds = null;
    }

    /**
     * The cache is computed only for a selected slot with an attachment. The attachment side is
     * widened by 20 pixels left and right, and the whole union by one pixel. Example: content
     * (1,1) 44x20 and attachment (47,1) 100x40 give left min(1,27)-1=0, top 0, right
     * max(45,167)+1=168 and bottom max(21,41)+1=42, so Rectangle(0,0,168,42).
     */
    final void updateCachedBounds() {
        if (this.cachedBounds != null) return;
        if (!this.selected) return;
        if (this.attachment == null) return;

        int margin = 1;
        int left = Math.min(this.content.getX(), this.attachment.getX() - 20) - margin;
        int top = Math.min(this.content.getY(), this.attachment.getY()) - margin;
        int right = Math.max(this.content.getX() + this.content.getWidth(), this.attachment.getX() + this.attachment.getWidth() + 20)
                + margin;
        int bottom = Math.max(this.content.getY() + this.content.getHeight(), this.attachment.getY() + this.attachment.getHeight())
                + margin;
        this.cachedBounds = new Rectangle(left, top, right - left, bottom - top);
    }

    /**
     * Base accessors ignore the attachment; the container sums these for its layout and size.
     */
    public int getBaseX() {
        return this.bounds.x;
    }

    public int getBaseY() {
        return this.bounds.y;
    }

    public int getBaseWidth() {
        return this.bounds.width;
    }

    public int getBaseHeight() {
        return this.bounds.height;
    }

    /**
     * Moves content and attachment by the same delta so their relative placement survives, then
     * drops the cached union.
     */
    public void setPosition(int x, int y) {
        int dx = x - this.bounds.x;
        int dy = y - this.bounds.y;
        this.bounds.setLocation(x, y);
        this.content.setLocation(this.content.getX() + dx, this.content.getY() + dy);
        if (this.attachment != null) {
            this.attachment.moveTo(this.attachment.getX() + dx, this.attachment.getY() + dy);
        }
        this.clearCache();
    }

    /**
     * Horizontal orientations place the attachment below the content, or above it when the slot's
     * top plus the combined extent would pass the viewport bottom, then clamp it horizontally.
     * Vertical orientations mirror this with right or left placement and vertical clamping.
     * Example: content height 20 and attachment height 40 give extent 2+20+1+40=63, so at bounds.y
     * 100 with viewport bottom 150 the attachment goes above.
     */
    private void layoutAttachment() {
        int margin = 1;
        Orientation orientation = this.parent.getOrientation();
        boolean horizontal = orientation == Orientation.LEFT_TO_RIGHT
                || orientation == Orientation.RIGHT_TO_LEFT;
        if (horizontal) {
            int offset = 2*margin + this.content.getHeight();
            if (this.attachment != null) {
                int extent = offset + margin + this.attachment.getHeight();
                Rectangle viewport = this.parent.getOwner().getBounds();
                if (this.bounds.y + extent > viewport.y + viewport.height) {
                    this.attachment.moveTo(this.content.getX(),
                        this.content.getY() - this.attachment.getHeight() - margin - 1);
                } else {
                    this.attachment.moveTo(this.content.getX(),
                        this.content.getY() + this.content.getHeight() + margin + 1);
                }
                // The right edge is clamped first and the left edge second, so an attachment wider
                // than the viewport ends up aligned to the viewport's left edge.
                if (this.attachment.getX() + this.attachment.getWidth() > viewport.x + viewport.width) {
                    this.attachment.moveTo(viewport.x + viewport.width - this.attachment.getWidth(),
                        this.attachment.getY());
                }
                if (this.attachment.getX() < viewport.x) {
                    this.attachment.moveTo(viewport.x, this.attachment.getY());
                }
            }
        } else {
            int offset = 2*margin + this.content.getWidth();
            if (this.attachment != null) {
                int extent = offset + margin + this.attachment.getWidth();
                Rectangle viewport = this.parent.getOwner().getBounds();
                if (this.bounds.x + extent > viewport.x + viewport.width) {
                    this.attachment.moveTo(this.content.getX() - this.attachment.getWidth() - margin - 1,
                            this.content.getY());
                } else {
                    this.attachment.moveTo(this.content.getX() + this.content.getWidth() + margin + 1,
                            this.content.getY());
                }
                if (this.attachment.getY() + this.attachment.getHeight() > viewport.y + viewport.height) {
                    this.attachment.moveTo(this.attachment.getX(),
                            viewport.y + viewport.height - this.attachment.getHeight());
                }
                if (this.attachment.getY() < viewport.y) {
                    this.attachment.moveTo(this.attachment.getX(), viewport.y);
                }
            }
        }
        // Clears the cache even without an attachment, so the getters fall back to the base cell.
        this.clearCache();
    }

    /**
     * Takes the smaller of the content and attachment values and ignores a NaN from either side.
     * The result is NaN only when both are NaN, or when there is no attachment and the content
     * gives NaN.
     */
    public float measureBaseline(Graphics graphics) {
        float baseline = this.content.getLabelFontSize(graphics);
        if (this.attachment != null) {
            float attachmentBaseline = this.attachment.measureMinHeight(graphics);
            if (Float.isNaN(baseline)) {
                baseline = attachmentBaseline;
            } else if (!Float.isNaN(attachmentBaseline)) {
                baseline = Math.min(baseline, attachmentBaseline);
            }
        }
        return baseline;
    }

    /**
     * Applies the scale to content and attachment text; the container calls this before paint for
     * each slot.
     */
    public void paintScaled(Graphics graphics, float scale) {
        this.content.setLabelFontSize(graphics, scale);
        if (this.attachment != null) {
            this.attachment.paintWithScale(graphics, scale);
        }
    }

    public void paint(Graphics graphics, InteractionMode mode) {
        this.content.paint(graphics, mode);
        if (this.attachment != null) {
            this.attachment.paint(graphics, mode);
        }
    }

    /**
     * Builds two lists only when the series has content. The intraday list holds the intraday
     * presets plus labels named intraday, and the daily list holds the daily presets plus all
     * other labels. Each list skips equal duplicates and is sorted by ResolutionComparator.
     */
    private NodeLayout createAttachment(ColumnMode listener) {
        ObjectList intradayList = null;
        ObjectList dailyValues = null;
        if (this.seriesRef != null && this.seriesRef.getContent() != null) {
            intradayList = new ObjectList(5);
            intradayList.addAll(IntervalPresets.intradayIntervals);
            Iterator<?> labels = this.parent.getOwner().labelsFor(this.seriesRef.getContent());
            if (labels != null) {
                while (labels.hasNext()) {
                    NamedItem label = (NamedItem)labels.next();
                    if (!label.getName().equals("intraday")) {
                        continue;
                    }
                    if (intradayList.indexOfEqual(label) < 0) {
                        intradayList.add(label);
                    }
                }
                Sorter.sort(intradayList, new ResolutionComparator());
            }
            dailyValues = new ObjectList(3);
            dailyValues.addAll(IntervalPresets.dailyIntervals);
            labels = this.parent.getOwner().labelsFor(this.seriesRef.getContent());
            if (labels != null) {
                while (labels.hasNext()) {
                    NamedItem label = (NamedItem)labels.next();
                    if (label.getName().equals("intraday")) {
                        continue;
                    }
                    if (dailyValues.indexOfEqual(label) < 0) {
                        dailyValues.add(label);
                    }
                }
                Sorter.sort(dailyValues, new ResolutionComparator());
            }
            // move items between the two lists when one is much longer than the other
            if (intradayList.size() - dailyValues.size() > 3) {
                // Half the size difference moves across. Example: intraday 9 and daily 3 differ by
                // 6, so the last 3 intraday items go to the front of daily, leaving 6 and 6. A
                // difference of 3 or less leaves both lists unchanged.
                int timeframeLen = (intradayList.size() - dailyValues.size()) / 2;
                for (int i = 0; i < timeframeLen; i++) {
                    NamedItem label = (NamedItem)intradayList.last();
                    intradayList.removeRange(intradayList.size() - 1, 1);
                    dailyValues.insert(label, 0);
                }
            } else if (dailyValues.size() - intradayList.size() > 3) {
                int timeframeLen = (dailyValues.size() - intradayList.size()) / 2;
                for (int i = 0; i < timeframeLen; i++) {
                    NamedItem label = (NamedItem)dailyValues.first();
                    dailyValues.removeRange(0, 1);
                    intradayList.add(label);
                }
            }
        }
        // The lists are handed over as views and then released here. With no series content, both
        // are passed as null.
        ContinuationRegistry missingItems = this.parent.getOwner().getLayout();
        NodeLayout attachment = new NodeLayout(this.parent, seriesRef.getContent(), listener,
                new SaveChartMarker(this, this.hostRef, this.seriesRef),
                        new CleanSlotIcon(this, this.hostRef, this.seriesRef),
                        intradayList == null ? null : intradayList.getView(),
                                dailyValues == null ? null : dailyValues.getView(), missingItems);
        if (intradayList != null) {
            intradayList.release();
        }
        if (dailyValues != null) {
            dailyValues.release();
        }
        this.clearCache();
        return attachment;
    }

    /**
     * Releases every child shape first, then the layout itself.
     */
    private void disposeAttachment(NodeLayout attachment) {
        ObjectListView children = attachment.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ((SelectableShape) children.get(i)).release();
        }
        attachment.release();
    }

    /**
     * Called from the clean icon's press. It also deselects the slot, so the next handleMove
     * starts a fresh selection.
     */
    final void removeAttachment() {
        if (this.attachment == null) {
            return;
        }
        this.disposeAttachment(this.attachment);
        this.attachment = null;
        this.selected = false;
        this.layoutAttachment();
        this.parent.updateContentSize();
        ChartViewHost host = this.parent.getOwner();
        if (host != null) {
            host.update();
        }
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Hit-tests against the enlarged bounds while selected, so moving onto the attachment keeps
     * the selection. Selection holds when the pointer is on the content, on the attachment, or in
     * the gap strip between them within the content's row or column.
     */
    public boolean handleMove(int x, int y) {
        boolean inside = this.cachedBounds != null ? this.cachedBounds.contains(x, y) : this.bounds.contains(x, y);
        if (!this.selected && !inside) {
            return false;
        }
        boolean wasSelected = this.selected;
        this.content.updateHover(x, y);
        boolean selected = this.content.isHovered();
        if (this.attachment != null) {
            this.attachment.updateHover(x, y);
            selected = selected || this.attachment.isSelected();
            if (!selected) {
                if (this.attachment.getX() + this.attachment.getWidth() <= x && x <= this.content.getX() &&
                        this.content.getY() <= y && y <= this.content.getY() + this.content.getHeight()) {
                    selected = true;
                } else if (this.content.getX() + this.content.getWidth() <= x && x <= this.attachment.getX() &&
                        this.content.getY() <= y && y <= this.content.getY() + this.content.getHeight()) {
                    selected = true;
                } else if (this.content.getY() + this.content.getHeight() <= y && y <= this.attachment.getY() &&
                        this.content.getX() <= x && x <= this.content.getX() + this.content.getWidth()) {
                    selected = true;
                } else if (this.attachment.getY() + this.attachment.getHeight() <= y && y <= this.content.getY() &&
                        this.content.getX() <= x && x <= this.content.getX() + this.content.getWidth()) {
                    selected = true;
                }
            }
        }
        // The content shows its selected state only while the pointer is elsewhere in the
        // selection, because hover takes precedence.
        this.content.setSelected(selected && !this.content.isHovered());
        this.selected = selected;
        // Only a change of selection creates or disposes the attachment and triggers relayout,
        // parent resize and host update.
        if (this.selected != wasSelected) {
            if (this.selected) {
                this.attachment = this.createAttachment(this.parent.getListener());
            } else if (this.attachment != null) {
                this.disposeAttachment(this.attachment);
                this.attachment = null;
            }
            this.layoutAttachment();
            this.parent.updateContentSize();
            ChartViewHost host = this.parent.getOwner();
            if (host != null) {
                host.update();
            }
        }
        // True when selected now or just deselected, so the move that leaves the slot is still
        // reported.
        return this.selected || wasSelected;
    }

    /**
     * Stops after the content if it cleared a hover; otherwise it reports the attachment's pending
     * changes.
     */
    public boolean hasPendingChange() {
        boolean result = this.content.clearHover();
        if (result) {
            return true;
        }
        if (this.attachment != null) {
            result = this.attachment.hasPendingChanges();
        }
        return result;
    }

    /**
     * The content gets the first chance, and the attachment is tried only if the content did not
     * take the point.
     */
    public boolean handleDrag(int x, int y) {
        boolean handled = this.content.pressAt(x, y);
        if (handled) {
            return true;
        }
        if (this.attachment != null) {
            handled = this.attachment.hitTest(x, y);
        }
        return handled;
    }

    /**
     * Points outside the current bounds, enlarged or base, are rejected before the content or the
     * attachment sees them.
     */
    public boolean handlePress(int x, int y) {
        if (this.cachedBounds != null) {
            if (!this.cachedBounds.contains(x, y)) {
                return false;
            }
        } else {
            if (!this.bounds.contains(x, y)) {
                return false;
            }
        }
        boolean handled = this.content.press(x, y);
        if (handled) {
            return true;
        }
        if (this.attachment != null) {
            handled = this.attachment.hitTestLabel(x, y);
        }
        return handled;
    }

    /**
     * True while the content is pressed or the attachment reports a missing label; handleClick
     * acts only then.
     */
    public boolean hasChange() {
        return this.content.isPressed() || this.attachment != null && this.attachment.hasMissingLabel();
    }

    public boolean handleClick(int x, int y) {
        if (!this.hasChange()) {
            return false;
        }
        boolean handled = this.content.releasePress(x, y);
        if (handled) {
            return true;
        }
        if (this.attachment != null) {
            handled = this.attachment.hitTestRemove(x, y);
        }
        return handled;
    }
}
