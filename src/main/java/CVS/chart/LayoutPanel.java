/*
 * Moves and draws a floating box on a chart board. The box is a grip frame with up to three layers
 * (price, contract, chart) stacked beside it along one of four orientations, plus an optional
 * tooltip overlay fitted around the active layers. Its position is the frame's position. relayout
 * rebuilds the shown layers, sizes the frame, places the layers with layoutLayers and fits the
 * overlay with layoutChildren. Mouse input is offered to the frame first, then to the layers in
 * price, contract, chart order. A press that leaves something selected starts a drag that moves
 * the frame, keeps it inside getBounds() and may flip alignment or orientation. A
 * ResolutionSettings object holds transparency, auto-hide, orientation, alignment and the saved
 * location, and applySettings pushes these into the layers.
 */
package CVS.chart;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Movable box made of a grip frame followed by price, contract and chart layers,
 * laid out along the current orientation.
 */
class LayoutPanel extends AbstractChartBox {

    /**
     * Component that owns this panel.
     */
    private ChartComponent board;
    /**
     * Inner objects built from this panel and the board. The constructor hands each one to a layer
     * group, and release frees each one after the group that holds it.
     */
    private LightChartWrapper titleLayer;
    private ChartViewWrapper legendLayer;
    private SidebarLayer sidebarLayer;

    /**
     * Offset of the pointer from the frame origin while dragging; null when no drag is in progress.
     */
    private LayoutOffset dragState;
    /**
     * Alpha used in paint while nothing is active; applySettings rebuilds it from the transparency
     * setting.
     */
    private AlphaComposite fadeComposite;
    /**
     * Grip whose origin is the panel's origin (getLeft/getTop); every layer is placed relative to
     * its edges.
     */
    private ResizeGrip frame;
    private PrimitiveGroup chartLayer;
    private SlotContainer contractLayer;
    private LayoutGroup priceLayer;
    /**
     * Tooltip fitted around the active layers; may be null. setOverlay replaces it; deselection, a
     * drag start and a click release it.
     */
    private ChartTooltip2 overlay;
    /**
     * Current layout orientation of the layers.
     */
    private Orientation direction;
    /**
     * Only matters in the vertical orientations: RIGHT lines up each layer's right edge with the
     * frame's right edge, LEFT lines up the left edges.
     */
    private Side alignment;
    private ResolutionSettings settings;
    private ResolutionHistory history;
    /**
     * True until the panel is first shown or a stored location is applied; while true,
     * setReleased(true) places the frame at the host's screen point.
     */
    private boolean firstLayout;

    /**
     * Order matters here: each wrapper is built before the group that wraps it, and applySettings
     * runs last because it reads every layer and the settings. It sets the price layer's enabled
     * state again from the same two flags and sets the orientation, which triggers the first
     * relayout.
     */
    public LayoutPanel(ChartSettings2 owner, ChartComponent board) {
        super(owner);
        this.board = board;
        this.firstLayout = true;
        this.settings = new ResolutionSettings();
        this.history = new ResolutionHistory();
        this.frame = new ResizeGrip();
        this.titleLayer = new LightChartWrapper(this, board);
        this.chartLayer = new PrimitiveGroup(titleLayer);
        this.legendLayer = new ChartViewWrapper(this, board);
        this.contractLayer = new SlotContainer(legendLayer);
        this.sidebarLayer = new SidebarLayer(this, board);
        this.priceLayer = new LayoutGroup(sidebarLayer);
        this.chartLayer.setVisible(board.isVisible());
        this.contractLayer.setVisible(board.isSelectable());
        this.priceLayer.setEnabled(settings.isDisplayResolutions() && board.isInteractive());
        applySettings();
    }
    
    /**
     * Returns early when isReleased2 reports true. Groups are released before the objects they
     * wrap, then the frame, history and settings. The board reference is cleared before the
     * superclass release, so refreshBoard and setReleased skip their board work afterwards.
     */
    @Override
    public void release() {
        if (isReleased2()) return;
        priceLayer.release();
        sidebarLayer.release();
        contractLayer.release();
        legendLayer.release();
        chartLayer.release();
        titleLayer.release();
        
        frame.release();
        history.release();
        settings.release();
        this.board = null;
        super.release();
    }
    
    public ChartComponent getBoard() {
        return board;
    }

    /**
     * Set by markPendingReposition and consumed once by setChart, which clamps the box after its
     * relayout.
     */
    private boolean pendingReposition = false;

    public void markPendingReposition() {
        pendingReposition = true;
    }

    /**
     * Pulls the whole box back inside getBounds(). Example: bounds x 0, width 800, left 700, box
     * width 150 gives 850 > 800, so x becomes 650. With RIGHT alignment in a vertical orientation
     * the layers hang leftwards from the frame's right edge, so only the frame width is kept
     * inside. Negative results are floored at 0, and setLocation (which relayouts) is called only
     * when the position changed.
     */
    private void clampToBounds() {
        final Rectangle bounds = getBounds();
        int x = getLeft();
        int y = getTop();
        int w = getWidth();
        int h = getHeight();
        if (x + w > bounds.x + bounds.width) {
            if (alignment == Side.RIGHT && (direction == Orientation.UP_TO_DOWN || direction == Orientation.DOWN_TO_UP)) {
                x = bounds.x + bounds.width - frame.getWidth();
            } else {
                x = bounds.x + bounds.width - w;
            }
        }
        if (x < 0) x = 0;
        if (y + h > bounds.y + bounds.height) {
            y = bounds.y + bounds.height - h;
        }
        if (y < 0) y = 0;
        if (x != getLeft() || y != getTop()) {
            setLocation(x, y);
        }
    }

    /**
     * The parameter is a visibility flag. The first time it is true, the frame moves to the point
     * the host reports, if there is one; firstLayout is cleared even when no host or point is
     * available. The frame's enabled state set here is what paint and isReleased read.
     */
    @Override
    public void setReleased(boolean visible) {
        if (visible && firstLayout) {
            if (board != null) {
                final ComponentHost host = board.getOptions();
                if (host != null) {
                    Point location = host.toScreenPoint(this);
                    if (location != null) {
                        setLocation(location.x, location.y);
                    }
                }
            }
            firstLayout = false;
        }
        settings.setEnabled(visible);
        frame.setEnabled(visible);
        super.setReleased(visible);
    }

    /**
     * Retrieve the front-most label offset of all shown layers.
     *
     * @param g Graphics resource.
     * @return Smallest offset reported by a layer, or the board's default.
     */
    private float computeExtent(Graphics g) {
        // NaN marks "no value yet". A later layer that reports NaN is skipped, so the result is
        // the smallest non-NaN value among the shown layers. Example: price 12, contract NaN,
        // chart 10 gives 10. When no layer is shown, or all report NaN, the board ratio is used.
        float starts = Float.NaN;
        if (priceLayer.getEnabled()) {
            final float extent = priceLayer.measure(g);
            if (Float.isNaN(starts)) {
                starts = extent;
            } else if (!Float.isNaN(extent)) {
                starts = Math.min(starts, extent);
            }
        }
        if (contractLayer.isVisible()) {
            final float extent = contractLayer.measureMinHeight(g);
            if (Float.isNaN(starts)) {
                starts = extent;
            } else if (!Float.isNaN(extent)) {
                starts = Math.min(starts, extent);
            }
        }
        if (chartLayer.isVisible()) {
            final float extent = chartLayer.measure(g);
            if (Float.isNaN(starts)) {
                starts = extent;
            } else if (!Float.isNaN(extent)) {
                starts = Math.min(starts, extent);
            }
        }
        if (Float.isNaN(starts)) starts = this.board.getRatio();
        return starts;
    }

    @Override
    public void paint(Graphics g, InteractionMode z) {
        // A disabled frame means the panel is hidden, so nothing is drawn.
        if (!frame.isEnabled()) return;
        Graphics2D g2 = (Graphics2D) g;
        // Active parts are painted fully opaque.
        boolean suppressComposite = frame.isHovered() || chartLayer.hasHit() || contractLayer.isChanged() || priceLayer.isDirty();
        // The original composite is saved only when it is swapped, and it is put back at the end
        // so later painting on the same Graphics is not faded.
        Composite composite = null;
        if (!suppressComposite) {
            composite = g2.getComposite();
            g2.setComposite(fadeComposite);
        }
        // One extent is measured before drawing and given to every layer and the overlay, so they
        // all share the same scale. The drawing order is frame, price, contract, chart, overlay;
        // later parts are drawn on top.
        final float extent = computeExtent(g);
        frame.paint(g, z);
        if (priceLayer.getEnabled()) {
            priceLayer.setScale(extent);
            priceLayer.paint(g, z);
        }
        if (contractLayer.isVisible()) {
            contractLayer.setSpacing(extent);
            contractLayer.paint(g, z);
        }
        if (chartLayer.isVisible()) {
            chartLayer.setScale(extent);
            chartLayer.paint(g, z);
        }
        // The field is read once into a local, so the null check and the paint calls use the same
        // object.
        final ChartTooltip2 canvas = this.overlay;
        if (canvas != null && settings.isDisplayTooltip()) {
            canvas.setFontSize(extent);
            canvas.paint(g, z);
        }
        if (!suppressComposite) g2.setComposite(composite);
    }

    public int getLeft() {
        return frame.getX();
    }

    public int getTop() {
        return frame.getY();
    }

    /**
     * Every move of the frame relayouts the layers and the overlay.
     */
    public void setLocation(int x, int y) {
        frame.setLocation(x, y);
        relayout();
    }

    /**
     * Along a horizontal orientation the widths add up; across a vertical one the widest part
     * wins. Example: frame 10, price 40, chart 60 gives 110 for LEFT_TO_RIGHT and 60 for
     * UP_TO_DOWN.
     */
    public int getWidth() {
        int val = frame.getWidth();
        if (direction == Orientation.LEFT_TO_RIGHT || direction == Orientation.RIGHT_TO_LEFT) {
            if (priceLayer.getEnabled()) val += priceLayer.getBaseWidth();
            if (contractLayer.isVisible()) val += contractLayer.getContentWidth();
            if (chartLayer.isVisible()) val += chartLayer.getContentWidth();
        } else {
            if (priceLayer.getEnabled()) val = Math.max(val, priceLayer.getBaseWidth());
            if (contractLayer.isVisible()) val = Math.max(val, contractLayer.getContentWidth());
            if (chartLayer.isVisible()) val = Math.max(val, chartLayer.getContentWidth());
        }
        return val;
    }

    /**
     * Mirror of getWidth: heights add up in vertical orientations and take the maximum in
     * horizontal ones. The chart layer counts its tallest item.
     */
    public int getHeight() {
        int val = frame.getHeight();
        if (direction == Orientation.UP_TO_DOWN || direction == Orientation.DOWN_TO_UP) {
            if (priceLayer.getEnabled()) val += priceLayer.getBaseHeight();
            if (contractLayer.isVisible()) val += contractLayer.getContentHeight();
            if (chartLayer.isVisible()) val += chartLayer.getMaxItemHeight();
        } else {
            if (priceLayer.getEnabled()) val = Math.max(val, priceLayer.getBaseHeight());
            if (contractLayer.isVisible()) val = Math.max(val, contractLayer.getContentHeight());
            if (chartLayer.isVisible()) val = Math.max(val, chartLayer.getMaxItemHeight());
        }
        return val;
    }

    /** Fits the overlay around the frame and the active layers. */
    final void layoutChildren() {
        final ChartTooltip2 tooltip = this.overlay;

        if (tooltip == null) return;

        int left = frame.getX();
        int top = frame.getY();
        int width = frame.getWidth();
        int height = frame.getHeight();

        // Vertical case: width takes the maximum and left the minimum over the active layers,
        // while heights add up. For DOWN_TO_UP the rectangle grows upwards so it ends at the
        // frame's bottom. Example: frame y 200, height 20, active price height 30 gives height 50
        // and top 170.
        if (direction != Orientation.LEFT_TO_RIGHT && direction != Orientation.RIGHT_TO_LEFT) {
            if (priceLayer.getEnabled() && priceLayer.isDirty()) {
                width = Math.max(width, priceLayer.getWidth());
                left = Math.min(left, priceLayer.getX());
            }
            if (contractLayer.isVisible() && contractLayer.isChanged()) {
                width = Math.max(width, contractLayer.getWidth());
                left = Math.min(left, contractLayer.getX());
            }
            if (chartLayer.isVisible() && chartLayer.hasHit()) {
                width = Math.max(width, chartLayer.getWidth());
                left = Math.min(left, chartLayer.getX());
            }
            if (priceLayer.getEnabled() && priceLayer.isDirty()) height += priceLayer.getBaseHeight();
            if (contractLayer.isVisible() && contractLayer.isChanged()) height += contractLayer.getContentHeight();
            if (chartLayer.isVisible() && chartLayer.hasHit()) height += chartLayer.getMaxItemHeight();
            if (direction == Orientation.DOWN_TO_UP) {
                top = frame.getY() + frame.getHeight() - height;
            }
        } else {
            // Horizontal case, mirrored: widths add up and heights take the maximum. For
            // RIGHT_TO_LEFT the rectangle ends at the frame's right edge.
            if (priceLayer.getEnabled() && priceLayer.isDirty()) width += priceLayer.getBaseWidth();
            if (contractLayer.isVisible() && contractLayer.isChanged()) width += contractLayer.getContentWidth();
            if (chartLayer.isVisible() && chartLayer.hasHit()) width += chartLayer.getContentWidth();
            if (priceLayer.getEnabled() && priceLayer.isDirty()) {
                height = Math.max(height, priceLayer.getHeight());
                top = Math.min(top, priceLayer.getY());
            }
            if (contractLayer.isVisible() && contractLayer.isChanged()) {
                height = Math.max(height, contractLayer.getHeight());
                top = Math.min(top, contractLayer.getY());
            }
            if (chartLayer.isVisible() && chartLayer.hasHit()) {
                height = Math.max(height, chartLayer.getHeight());
                top = Math.min(top, chartLayer.getY());
            }
            if (direction == Orientation.RIGHT_TO_LEFT) {
                left = frame.getX() + frame.getWidth() - width;
            }
        }

        tooltip.setOwnerBounds(left, top, width, height);
        tooltip.setOrientation(direction);
        final Rectangle rect = getBounds();
        tooltip.setContainerBounds(rect.x, rect.y, rect.width, rect.height);

    }

    /** Chooses alignment and orientation so that the layers fit next to the given frame position. */
    private void updateOrientation(int mouseX, int mouseY) {
        final Rectangle rect = getBounds();

        int left, top, right;

        // Total horizontal and vertical length of the frame and the shown layers.
        left = frame.getOrientedWidth(Orientation.LEFT_TO_RIGHT);
        if (priceLayer.getEnabled()) left += priceLayer.getExtent(Orientation.LEFT_TO_RIGHT);
        if (contractLayer.isVisible()) left += contractLayer.getHeightFor(Orientation.LEFT_TO_RIGHT);
        if (chartLayer.isVisible()) left += chartLayer.getExtentAlong(Orientation.LEFT_TO_RIGHT);

        top = frame.getOrientedHeight(Orientation.UP_TO_DOWN);
        if (priceLayer.getEnabled()) top += priceLayer.getBreadth(Orientation.UP_TO_DOWN);
        if (contractLayer.isVisible()) top += contractLayer.getWidthFor(Orientation.UP_TO_DOWN);
        if (chartLayer.isVisible()) top += chartLayer.getExtentAcross(Orientation.UP_TO_DOWN);

        // Widest part in vertical stacking; also used as the hysteresis distance for switching
        // alignment.
        right = frame.getWidth();
        if (priceLayer.getEnabled()) right = Math.max(right, priceLayer.getBaseWidth());
        if (contractLayer.isVisible()) right = Math.max(right, contractLayer.getContentWidth());
        if (chartLayer.isVisible()) right = Math.max(right, chartLayer.getContentWidth());

        Side targetAlignment = this.alignment;
        // Switches to RIGHT once the point comes within `right` pixels of the right edge, and back
        // to LEFT only within `right` pixels of the left edge, so the alignment does not flicker
        // near the middle.
        if (this.alignment == Side.LEFT && mouseX > rect.x + rect.width - right) {
            targetAlignment = Side.RIGHT;
        } else if (this.alignment == Side.RIGHT && mouseX < rect.x + right) {
            targetAlignment = Side.LEFT;
        }
        setAlignment(targetAlignment);

        Orientation targetDirection = this.direction;
        // Tolerance in pixels around the bounds. While the point stays within it along the current
        // axis, only a flip to the opposite direction is considered.
        final int ATTRACTION = 20;
        if (this.direction == Orientation.LEFT_TO_RIGHT) {
            if (mouseX >= rect.x - ATTRACTION && mouseX <= rect.x + rect.width + ATTRACTION) {
                // Flips only when the stack fits the bounds but would run past the right edge from
                // the frame. Example: bounds x 0, width 800, frame x 700, length 150 gives 850 >=
                // 800, so the stack turns to RIGHT_TO_LEFT.
                if (left < rect.width && frame.getX() + left >= rect.x + rect.width) {
                    targetDirection = Orientation.RIGHT_TO_LEFT;
                }
            } else if (top < rect.height && frame.getY() + top >= rect.y + rect.height) {
                targetDirection = Orientation.DOWN_TO_UP;
            } else {
                targetDirection = Orientation.UP_TO_DOWN;
            }
        } else if (this.direction == Orientation.RIGHT_TO_LEFT) {
            if (mouseX >= rect.x - ATTRACTION && mouseX <= rect.x + rect.width + ATTRACTION) {
                // Flips back to LEFT_TO_RIGHT only when the stack, drawn leftwards from the
                // frame's right edge, would start before the left edge of the bounds.
                if (left < rect.width && frame.getX() + frame.getWidth() - left < rect.x) {
                    targetDirection = Orientation.LEFT_TO_RIGHT;
                }
            } else if (top < rect.height && frame.getY() + top >= rect.y + rect.height) {
                targetDirection = Orientation.DOWN_TO_UP;
            } else {
                targetDirection = Orientation.UP_TO_DOWN;
            }
        } else if (this.direction == Orientation.UP_TO_DOWN) {
            // Vertical counterpart: within the vertical band only a flip between up and down is
            // considered; outside it the stack turns horizontal.
            if (mouseY >= rect.y - ATTRACTION && mouseY <= rect.y + rect.height + ATTRACTION) {
                if (top < rect.height && frame.getY() + top >= rect.y + rect.height) {
                    targetDirection = Orientation.DOWN_TO_UP;
                }
            } else if (left < rect.width && frame.getX() + left >= rect.x + rect.width) {
                targetDirection = Orientation.RIGHT_TO_LEFT;
            } else {
                targetDirection = Orientation.LEFT_TO_RIGHT;
            }
        } else if (this.direction == Orientation.DOWN_TO_UP) {
            if (mouseY >= rect.y - ATTRACTION && mouseY <= rect.y + rect.height + ATTRACTION) {
                if (top < rect.height && frame.getY() + frame.getHeight() - top < rect.y) {
                    targetDirection = Orientation.UP_TO_DOWN;
                }
            } else if (left < rect.width && frame.getX() + left >= rect.x + rect.width) {
                targetDirection = Orientation.RIGHT_TO_LEFT;
            } else {
                targetDirection = Orientation.LEFT_TO_RIGHT;
            }
        }

        setOrientation(targetDirection);
    }

    /** Places the shown layers next to the frame according to orientation and alignment. */
    private void layoutLayers() {
        // LEFT_TO_RIGHT puts the layers in a row starting at the frame's right edge, in order
        // price, contract, chart, all top-aligned with the frame.
        if (direction == Orientation.LEFT_TO_RIGHT) {
            int left = frame.getX() + frame.getWidth();

            if (priceLayer.getEnabled()) {
                priceLayer.setLocation(left, frame.getY());
                left += priceLayer.getBaseWidth();
            }
            if (contractLayer.isVisible()) {
                contractLayer.setLocation(left, frame.getY());
                left += contractLayer.getContentWidth();
            }
            if (chartLayer.isVisible()) {
                chartLayer.setLocation(left, frame.getY());
            }
        } else if (direction == Orientation.RIGHT_TO_LEFT) {
            // RIGHT_TO_LEFT places the layers leftwards from the frame's left edge, so the chart
            // layer is nearest the frame and the price layer farthest away.
            int left = frame.getX();

            if (chartLayer.isVisible()) {
                left -= chartLayer.getContentWidth();
                chartLayer.setLocation(left, frame.getY());
            }
            if (contractLayer.isVisible()) {
                left -= contractLayer.getContentWidth();
                contractLayer.setLocation(left, frame.getY());
            }
            if (priceLayer.getEnabled()) {
                left -= priceLayer.getBaseWidth();
                priceLayer.setLocation(left, frame.getY());
            }
        } else if (direction == Orientation.UP_TO_DOWN) {
            int left = frame.getX();
            int width = frame.getWidth();

            // With RIGHT alignment the shared column spans the widest part and ends at the frame's
            // right edge. Each layer is then pushed right by its own width. Example: frame x 100,
            // width 20, price width 80 puts the price layer at x 40.
            if (alignment == Side.RIGHT) {
                if (priceLayer.getEnabled()) width = Math.max(width, priceLayer.getBaseWidth());
                if (contractLayer.isVisible()) width = Math.max(width, contractLayer.getContentWidth());
                if (chartLayer.isVisible()) width = Math.max(width, chartLayer.getContentWidth());
                left = frame.getX() + frame.getWidth() - width;
            }
            
            // UP_TO_DOWN stacks the layers downwards from the frame's bottom edge.
            int top = frame.getY() + frame.getHeight();

            if (priceLayer.getEnabled()) {
                int w = alignment == Side.RIGHT ? ((left + width) - priceLayer.getBaseWidth()) : left;
                priceLayer.setLocation(w, top);
                top += priceLayer.getBaseHeight();
            }
            if (contractLayer.isVisible()) {
                int w = alignment == Side.RIGHT ? ((left + width) - contractLayer.getContentWidth()) : left;
                contractLayer.setLocation(w, top);
                top += contractLayer.getContentHeight();
            }
            if (chartLayer.isVisible()) {
                int w = alignment == Side.RIGHT ? ((left + width) - chartLayer.getContentWidth()) : left;
                chartLayer.setLocation(w, top);
            }
        } else if (direction == Orientation.DOWN_TO_UP) {
            int left = frame.getX();
            int width = frame.getWidth();

            if (alignment == Side.RIGHT) {
                if (priceLayer.getEnabled()) width = Math.max(width, priceLayer.getBaseWidth());
                if (contractLayer.isVisible()) width = Math.max(width, contractLayer.getContentWidth());
                if (chartLayer.isVisible()) width = Math.max(width, chartLayer.getContentWidth());
                left = frame.getX() + frame.getWidth() - width;
            } 
            
            // DOWN_TO_UP stacks upwards from the frame's top, with the chart layer nearest the
            // frame and the price layer highest.
            int top = frame.getY();

            if (chartLayer.isVisible()) {
                top -= chartLayer.getMaxItemHeight();
                int w = alignment == Side.RIGHT ? ((left + width) - chartLayer.getContentWidth()) : left;
                chartLayer.setLocation(w, top);
            }
            if (contractLayer.isVisible()) {
                top -= contractLayer.getContentHeight();
                int w = alignment == Side.RIGHT ? ((left + width) - contractLayer.getContentWidth()) : left;
                contractLayer.setLocation(w, top);
            }
            if (priceLayer.getEnabled()) {
                top -= priceLayer.getBaseHeight();
                int w = alignment == Side.RIGHT ? ((left + width) - priceLayer.getBaseWidth()) : left;
                priceLayer.setLocation(w, top);
            }
        }
    }

    @Override
    public void setBounds(int left, int top, int width, int height) {
        final Rectangle rect = getBounds();
        // With empty old bounds there is no relative position to keep, and dividing by the old
        // size would be meaningless, so the new bounds are only stored.
        if (rect.width == 0 || rect.height == 0) {
            super.setBounds(left, top, width, height);
            return;
        }
        // Keep the frame at the same relative position inside the new bounds.
        final float xPct = (frame.getX() - rect.x) / ((float) rect.width - frame.getWidth());
        final float yPct = (frame.getY() - rect.y) / ((float) rect.height - frame.getHeight());
        super.setBounds(left, top, width, height);
        left += Math.round(xPct * (width - frame.getWidth()));
        top += Math.round(yPct * (height - frame.getHeight()));

        // The position is then clamped against the rectangle read at the start of the method.
        left = Math.max(Math.min(left, rect.x + rect.width - frame.getWidth()), rect.x);
        top = Math.max(Math.min(top, rect.y + rect.height - frame.getHeight()), rect.y);

        frame.setLocation(left, top);

        layoutLayers();
        layoutChildren();
    }

    public Orientation getOrientation() {
        return direction;
    }

    /**
     * Unchanged values return early, so no extra relayout runs. The new value is stored in
     * direction before relayout runs, because relayout and layoutLayers read it, and it is also
     * kept in settings so it is saved.
     */
    public void setOrientation(Orientation value) {
        if (this.direction == value) return;
        this.direction = value;
        settings.setOrientation(value);

        frame.setOrientation(value);
        priceLayer.setOrientation(value);
        chartLayer.setDirection(value);
        contractLayer.setOrientation(value);

        relayout();
    }

    /**
     * The alignment is stored in settings and a relayout runs only when the value changes.
     */
    public void setAlignment(Side value) {
        if (this.alignment == value) return;
        this.alignment = value;
        settings.setAlignment(value);
        relayout();
    }
    
    /**
     * True while the pointer is over the frame or any layer is active; this selection drives the
     * opacity in paint and the start of a drag.
     */
    public boolean hasSelection() {
        return frame.isHovered() || priceLayer.isDirty() || contractLayer.isChanged() || chartLayer.hasHit();
    }

    /**
     * Commits any pending layer changes, clears frame hover and chart hits, deactivates every
     * layer and frees the overlay. Returns whether anything had been selected.
     */
    @Override
    public boolean resetSelection() {
        if (hasSelection()) {
            frame.consumeHover();
            priceLayer.commitChanges();
            contractLayer.commitChange();
            chartLayer.clearHits();
            priceLayer.setVisible(false);
            contractLayer.setActive(false);
            chartLayer.setLayoutValid(false);
            releaseOverlay();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleHover(int x, int y) {

        boolean selection0;
        // Whether any layer was active before this move. A move that takes the selection away is
        // treated differently from a move over empty space.
        final boolean selection = priceLayer.isDirty() || contractLayer.isChanged() || chartLayer.hasHit();

        // Hovering the frame selects all layers if none was active, and the move is passed on only
        // to the first active layer.
        if (frame.updateHover(x, y)) {
            if (!selection) {
                priceLayer.setVisible(true);
                contractLayer.setActive(true);
                chartLayer.setLayoutValid(true);
            }
            if (priceLayer.isDirty()) {
                priceLayer.updateState(x, y);
            } else if (contractLayer.isChanged()) {
                contractLayer.handleMove(x, y);
            } else if (chartLayer.hasHit()) {
                chartLayer.updateHits(x, y);
            }
            return true;
        }

        // Off the frame, every layer gets the move so each can update its own active state; after
        // that the selection is read again.
        priceLayer.updateState(x, y);
        contractLayer.handleMove(x, y);
        chartLayer.updateHits(x, y);

        selection0 = priceLayer.isDirty() || contractLayer.isChanged() || chartLayer.hasHit();

        // The selection was just lost. A move inside the box (edges included) still counts as
        // handled. A move outside deselects everything, drops the overlay and is consumed.
        if (!selection0 && selection) {
            // The box test includes its edges and uses the frame-anchored rectangle from
            // getLeft/getTop with the full box size.
            selection0 = getLeft() <= x && x <= getLeft() + getWidth() && getTop() <= y && y <= getTop() + getHeight();
            if (!selection0) {
                // Deselect all items.
                priceLayer.setVisible(false);
                contractLayer.setActive(false);
                chartLayer.setLayoutValid(false);
                releaseOverlay();
                return true;
            }
        }

        // True when a layer is active after the move, or when the selection was just lost but the
        // pointer is still inside the box.
        return selection0;
    }

    @Override
    public boolean handlePress(int x, int y) {
        // The || chain stops at the first part that accepts the press, so later layers are not
        // told about it.
        boolean v = frame.isDraggedAt(x, y) || priceLayer.mouseDragged(x, y) || contractLayer.handleDrag(x, y) || chartLayer.dragItems(x, y);
        if (hasSelection()) {
            // When the press leaves a selection, a drag starts and stores the pointer's offset
            // from the frame origin. Example: press at (120, 60) with the frame at (100, 50)
            // stores (20, 10). The overlay is dropped so it does not stay at the old place.
            dragState = new LayoutOffset(this);
            dragState.offsetX = x - frame.getX();
            dragState.offsetY = y - frame.getY();
            releaseOverlay();
        }
        return v;
    }

    @Override
    public boolean handleDrag(int x, int y) {
        // Moves are ignored unless handlePress started a drag; the return value is true whenever a
        // drag is in progress.
        if (dragState == null) return false;

        // board.reset runs once per drag. The pending flag tells the end of the drag to call
        // board.activate to pair with it.
        if (!dragState.pending) {
            board.reset();
            dragState.pending = true;
        }

        final Rectangle rect = getBounds();
        final int x1, y1;
        // Target frame origin is the pointer minus the stored offset, clamped so the whole frame
        // stays in the bounds.
        x1 = Math.max(Math.min(x - dragState.offsetX, rect.x + rect.width - frame.getWidth()), rect.x);
        y1 = Math.max(Math.min(y - dragState.offsetY, rect.y + rect.height - frame.getHeight()), rect.y);

        frame.setLocation(x1, y1);

        // If the orientation flips, shift the frame so the layers keep their place.
        final Orientation direction0 = getOrientation();
        // The unclamped target is passed on, so pushing against an edge can still flip the
        // orientation.
        updateOrientation(x - dragState.offsetX, y - dragState.offsetY);
        final Orientation after = getOrientation();
        boolean offset = false;
        int x0 = x1;
        int y0 = y1;
        if (after != direction0) {
            // When the stack flips to the opposite direction, the frame jumps by the box length
            // minus its own size, so the layers stay where they were. Example: LEFT_TO_RIGHT to
            // RIGHT_TO_LEFT with box width 150 and frame width 20 moves the frame from x 600 to
            // 730.
            if (after == Orientation.LEFT_TO_RIGHT && direction0 == Orientation.RIGHT_TO_LEFT) {
                // Correct horizontal origin.
                x0 = frame.getX() - getWidth() + frame.getWidth();
                offset = true;
            } else if (after == Orientation.RIGHT_TO_LEFT && direction0 == Orientation.LEFT_TO_RIGHT) {
                // Correct horizontal origin.
                x0 = frame.getX() + getWidth() - frame.getWidth();
                offset = true;
            } else if (after == Orientation.UP_TO_DOWN && direction0 == Orientation.DOWN_TO_UP) {
                // Correct vertical origin.
                y0 = frame.getY() - getHeight() + frame.getHeight();
                offset = true;
            } else if (after == Orientation.DOWN_TO_UP && direction0 == Orientation.UP_TO_DOWN) {
                // Correct vertical origin.
                y0 = frame.getY() + getHeight() - frame.getHeight();
                offset = true;
            }
            // Double check boundaries, but do not manipulate offset.
            x0 = Math.max(Math.min(x0, rect.x + rect.width - frame.getWidth()), rect.x);
            y0 = Math.max(Math.min(y0, rect.y + rect.height - frame.getHeight()), rect.y);
            frame.setLocation(x0, y0);
        }

        layoutLayers();
        layoutChildren();

        // After a flip while the pointer is off the frame: an opposite flip rebases the offset so
        // the pointer keeps its grip, while a switch between horizontal and vertical ends the drag
        // and reactivates the board if it had been reset.
        if (!frame.isHovered() && after != direction0) {
            if (offset) {
                dragState.offsetX = x - frame.getX();
                dragState.offsetY = y - frame.getY();
            } else {
                if (dragState.pending) {
                    board.activate();
                }
                dragState = null;
            }
        }

        return true;
    }

    @Override
    public boolean handleRelease(int relX, int relY) {
        // The first of frame, price, contract and chart that accepts the release is enough; later
        // ones are not asked.
        final boolean handled = frame.isReleasedAt(relX, relY);
        boolean v = handled;
        if (!v) v = priceLayer.mousePressed(relX, relY);
        if (!v) v = contractLayer.handlePress(relX, relY);
        if (!v) v = chartLayer.releaseItems(relX, relY);
        // A running drag takes the release point as its final move. handleDrag may already have
        // ended the drag, hence the second null check before board.activate. A release that ends a
        // drag always counts as handled.
        if (dragState != null) {

            handleDrag(relX, relY);

            if (dragState != null && dragState.pending) {
                board.activate();
            }

            dragState = null;

            v = true;
        }
        return v;
    }

    @Override
    public boolean handleClick(int relX, int relY) {
        // A click drops the layer selection and the overlay, but the frame is not reset here,
        // unlike resetSelection.
        boolean handled = frame.isMovedAt(relX, relY) || priceLayer.mouseReleased(relX, relY) || contractLayer.handleClick(relX, relY) || chartLayer.containsPoint(relX, relY);
        // The frame's hover state is left as is here, unlike in resetSelection.
        if (hasSelection()) {
            priceLayer.commitChanges();
            contractLayer.commitChange();
            chartLayer.clearHits();
            priceLayer.setVisible(false);
            contractLayer.setActive(false);
            chartLayer.setLayoutValid(false);
            releaseOverlay();
        }
        return handled;
    }

    @Override
    public boolean handleDoubleClick(int relX, int relY) {
        // Only a double-click on the frame opens the modal settings dialog. storeLocation runs
        // first so the dialog starts from the current position and resolutions. The edited copy is
        // copied back only when the dialog is confirmed, and then released.
        if (frame.isEnteredAt(relX, relY)) {
            // Raise the actual property dialog.
            storeLocation();
            final ChartFilter q = new ChartFilter(this, board);
            final ChartSettingsPanel panel = new ChartSettingsPanel(settings, q);
            panel.showDialog(board.getComponent(), true);
            if (panel.isConfirmed()) {
                final ResolutionSettings settings1 = panel.getSettings();
                settings.copyFrom(settings1);
                settings1.release();
            }
            panel.dispose();
            q.release();
            // applySettings runs even after a cancel, so every layer is deactivated and the stored
            // location is applied again.
            applySettings();
            return true;
        } else {
            // Elsewhere the double-click is offered to the layers in order, and the first one that
            // accepts it ends the chain.
            return priceLayer.canDrag(relX, relY) || contractLayer.canDrop(relX, relY) || chartLayer.isHovered(relX, relY);
        }
    }

    @Override
    public boolean showContextMenu(int relX, int relY) {
        // Show the settings dialog at the pointer.
        if (frame.isExitedAt(relX, relY) || priceLayer.canDrop(relX, relY) || contractLayer.canLeave(relX, relY) || chartLayer.isPressed(relX, relY)) {
            storeLocation();
            final ChartFilter q = new ChartFilter(this, board);
            final ChartSettingsPanel panel = new ChartSettingsPanel(settings, q);
            panel.showPopupAtPoint(board.getComponent(), new Point(relX, relY), true);
            if (panel.isConfirmed()) {
                final ResolutionSettings settings0 = panel.getSettings();
                settings.copyFrom(settings0);
                settings0.release();
            }
            panel.dispose();
            q.release();
            applySettings();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleScroll(int relX, int relY, int rotation) {
        // The wheel goes to the first of frame, price, contract and chart that accepts it.
        return frame.isWheelAt(relX, relY, rotation) || priceLayer.canScroll(relX, relY, rotation) || contractLayer.canAccept(relX, relY, rotation) || chartLayer.isActive(relX, relY, rotation);
    }

    /**
     * The "contracts" and "charts" children are written only for shown layers; "history" is always
     * written. The layers fill their nodes through addItem and addEventHandler.
     */
    public void saveSettings(XmlNode n11) {
        if (contractLayer.isVisible()) {
            final XmlNode n0 = new XmlNode("contracts");
            contractLayer.addItem(n0);
            n11.addChild(n0);
        }
        if (chartLayer.isVisible()) {
            final XmlNode n2 = new XmlNode("charts");
            chartLayer.addEventHandler(n2);
            n11.addChild(n2);
        }
        final XmlNode n3 = new XmlNode("history");
        history.saveHistory(n3);
        n11.addChild(n3);
    }

    /**
     * Synchronized like setSettings. A null node returns before applySettings runs. Layer nodes
     * are read only when the layer is shown and the child exists. Any Throwable while reading is
     * reported rather than thrown, and applySettings still runs afterwards.
     */
    public synchronized void loadSettings(XmlNode n) {
        try {
            if (n == null) return;
            XmlNode n1;
            n1 = n.getChild("history");
            if (n1 != null) history.loadHistory(n1);
            if (chartLayer.isVisible()) {
                n1 = n.getChild("charts");
                if (n1 != null) {
                    chartLayer.removeEventHandler(n1);
                }
            }
            if (contractLayer.isVisible()) {
                n1 = n.getChild("contracts");
                if (n1 != null) {
                    contractLayer.removeItem(n1);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "load settings for QCC2");
        }

        applySettings();
    }

    /**
     * Copies the live frame position and price layer style into settings; it must run before
     * settings are handed out or edited.
     */
    private void storeLocation() {
        settings.setLocation(getLeft(), getTop());
        settings.setResolutions(priceLayer.getStyle());
    }

    /**
     * Returns the live settings object, not a copy, after bringing its location and resolutions up
     * to date.
     */
    public ResolutionSettings getSettings() {
        storeLocation();
        return settings;
    }

    public synchronized void setSettings(ResolutionSettings value) {
        settings.copyFrom(value);
        applySettings();
    }

    /**
     * The previous overlay is only detached here, not released, and the new one is fitted at once.
     */
    protected void setOverlay(ChartTooltip2 canvas) {
        if (this.overlay != null) removeOverlay(this.overlay);
        this.overlay = canvas;
        layoutChildren();
    }

    /**
     * Clears the field only when it still holds the given overlay, so a stale caller cannot drop a
     * newer one.
     */
    protected void removeOverlay(ChartTooltip2 c) {
        if (overlay == c) overlay = null;
    }

    private void releaseOverlay() {
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
    }

    public void relayout() {
        // The layers rebuild their content first, so the sizes read below are current.
        if (chartLayer.isVisible()) chartLayer.layoutItems();
        if (contractLayer.isVisible()) contractLayer.rebuildSlots();
        if (priceLayer.getEnabled()) priceLayer.rebuildItems();

        // Size the frame to the first layer placed next to it.
        if (direction == Orientation.LEFT_TO_RIGHT) {
            int size = 0;
            if (priceLayer.getEnabled() && priceLayer.getBaseHeight() > 0) {
                size = Math.max(size, priceLayer.getBaseHeight());
            } else if (contractLayer.isVisible() && contractLayer.getContentHeight() > 0) {
                size = Math.max(size, contractLayer.getContentHeight());
            } else if (chartLayer.isVisible() && chartLayer.getMaxItemHeight() > 0) {
                size = Math.max(size, chartLayer.getMaxItemHeight());
            }
            frame.setHeight(size);
        } else if (direction == Orientation.RIGHT_TO_LEFT) {
            int size = 0;
            if (chartLayer.isVisible() && chartLayer.getMaxItemHeight() > 0) {
                size = Math.max(size, chartLayer.getMaxItemHeight());
            } else if (contractLayer.isVisible() && contractLayer.getContentHeight() > 0) {
                size = Math.max(size, contractLayer.getContentHeight());
            } else if (priceLayer.getEnabled() && priceLayer.getBaseHeight() > 0) {
                size = Math.max(size, priceLayer.getBaseHeight());
            }
            frame.setHeight(size);
        } else if (direction == Orientation.UP_TO_DOWN) {
            int size = 0;
            if (priceLayer.getEnabled() && priceLayer.getBaseWidth() > 0) {
                size = Math.max(size, priceLayer.getBaseWidth());
            } else if (contractLayer.isVisible() && contractLayer.getContentWidth() > 0) {
                size = Math.max(size, contractLayer.getContentWidth());
            } else if (chartLayer.isVisible() && chartLayer.getContentWidth() > 0) {
                size = Math.max(size, chartLayer.getContentWidth());
            }
            frame.setWidth(size);
        } else if (direction == Orientation.DOWN_TO_UP) {
            int size = 0;
            if (chartLayer.isVisible() && chartLayer.getContentWidth() > 0) {
                size = Math.max(size, chartLayer.getContentWidth());
            } else if (contractLayer.isVisible() && contractLayer.getContentWidth() > 0) {
                size = Math.max(size, contractLayer.getContentWidth());
            } else if (priceLayer.getEnabled() && priceLayer.getBaseWidth() > 0) {
                size = Math.max(size, priceLayer.getBaseWidth());
            }
            frame.setWidth(size);
        }

        layoutLayers();
        layoutChildren();
    }

    private void applySettings() {
        // Transparency is a percentage. Example: 60 gives alpha 0.6.
        fadeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, settings.getTransparency() / 100f);
        // With auto-hide off, the layers are pinned, locked or forced into layout; every layer
        // then starts inactive.
        final boolean c = !(settings.isAutoHide());
        priceLayer.setPinned(c);
        contractLayer.setLocked(c);
        chartLayer.setForceLayout(c);
        priceLayer.setVisible(false);
        contractLayer.setActive(false);
        chartLayer.setLayoutValid(false);

        contractLayer.setIndex(settings.getContractSlots());
        contractLayer.setListener(settings.getContractLayout());

        priceLayer.setStyle(settings.getResolutions());
        priceLayer.setEnabled(settings.isDisplayResolutions() && board.isInteractive());
        // The alignment is assigned directly, without its own relayout, so that the relayout from
        // setOrientation sees it. If the orientation is unchanged, setOrientation does nothing.
        alignment = settings.getAlignment();
        setOrientation(settings.getOrientation());
        // Restore the stored location if one was saved.
        final int x = settings.getLocationX();
        final int y = settings.getLocationY();
        // A saved location counts only when both coordinates are non-zero. Applying it clears
        // firstLayout so setReleased will not move the box again.
        if (x != 0 && y != 0) {
            setLocation(x, y);
            firstLayout = false;
        }
    }
    
    final void refreshBoard() {
        final ChartComponent board = this.board;
        // Returns without calling the board once release has cleared the reference.
        if (board == null) return;
        board.deactivate();
    }

    @Override
    public void setChart(AbstractChart client) {
        // A non-null client adds its descriptor to the history. The pending clamp runs after the
        // relayout so it sees the current sizes.
        if( client != null ) this.history.addDescriptor(client.getSymbolInfo());
        // Relayouts even when the client is null.
        this.relayout();
        
        if (pendingReposition) {
            pendingReposition = false;
            clampToBounds();
        }
    }

    public ResolutionHistory getHistory() {
        return history;
    }

    final void addHistory(NamedItem text) {
        // Null check so a history entry can still be passed in safely during teardown.
        if (history == null) return;
        history.add(text);
    } 
    
    private boolean layersContain(int x, int y) {
        // Each shown layer is asked, without stopping at the first hit, because |= evaluates every
        // call; contractLayer.handleHover may update that layer's own state as a side effect.
        boolean selected = false;
        if (contractLayer != null && contractLayer.isVisible()) {
            selected |= contractLayer.handleHover(x, y);
        }
        if (priceLayer != null && priceLayer.getEnabled()) {
            selected |= priceLayer.hitTest(x, y);
        }
        if (chartLayer != null && chartLayer.isVisible()) {
            selected |= chartLayer.isPointInside(x, y);
        }
        return selected;
    }

    @Override
    public Rectangle getHitArea() {
        // Anchored at the frame origin with the full box size, whatever the orientation.
        return new Rectangle(getLeft(), getTop(), getWidth(), getHeight());
    }

    @Override
    public boolean isReleased() {
        // A panel whose frame is missing counts as not shown; otherwise the frame's enabled state
        // decides.
        if (this.frame == null) return false;
        return this.frame.isEnabled();
    }

    /**
     * True when a layer reports a hit, or when the point lies strictly inside the box, edges
     * excluded. The box is anchored to fit the orientation: for RIGHT_TO_LEFT it ends at the
     * frame's right edge, so frame x 700, width 20, box width 150 gives x in (570, 720). For
     * DOWN_TO_UP it ends at the frame's bottom. For UP_TO_DOWN the span runs from left minus the
     * frame width to left plus the box width.
     */
    @Override
    public boolean contains(int x, int y) {
        final Orientation direction = getOrientation();
        final int left, top, width, height;
        left = getLeft();
        top = getTop();
        width = getWidth();
        height = getHeight();
        boolean selection = layersContain(x, y);
        boolean selected;
        if (direction == Orientation.LEFT_TO_RIGHT) {
            selected = selection || (x > left && y > top && x < left + width && y < top + height);
        } else if (direction == Orientation.RIGHT_TO_LEFT) {
            final int newLeft = left + frame.getWidth();
            selected = selection || (x < newLeft && y > top && x > newLeft - width && y < top + height);
        } else if (direction == Orientation.DOWN_TO_UP) {
            final int newHeight = top + frame.getHeight();
            selected = selection || (x > left && y < newHeight && x < left + width && y > newHeight - height);
        } else {
            final int newLeft = left - ((frame != null) ? frame.getWidth() : 0);
            selected = selection || (x > newLeft && y > top && x < newLeft + width + ((frame != null) ? frame.getWidth() : 0) && y < top + height);
        }
        return selected;        
    }

}
