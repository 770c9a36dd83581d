package chart.conditionalorders;

import CVS.util.ErrorReporter;
import CVS.chart.AbstractChartBox;
import CVS.chart.AlarmBalloon;
import CVS.chart.AlignSide;
import CVS.chart.ChartSettings2;
import CVS.chart.Direction;
import CVS.chart.InteractionMode;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.awt.AlphaComposite;
import java.awt.Graphics;

/**
 * A floating chart box that shows the conditional orders next to a
 * draggable frame.
 * <p>
 * The panel combines a {@link SelectionFrame} with a
 * {@link ConditionalOrderPanel} laid out in the current flow direction.
 * The configured {@link AlphaComposite} is applied while neither the frame
 * nor the order list is active.
 * </p>
 *
 * @see ConditionalOrderPanel
 * @see SelectionFrame
 */
class ConditionalOrdersOverlay extends AbstractChartBox {

    // ================================================================== //
    //  Callback interface
    // ================================================================== //

    /** Host receiving drag, layout, repaint and order callbacks. */
    private OverlayHost host;

    // ================================================================== //
    //  Rendering fields
    // ================================================================== //

    private OverlayHostBridge hostBridge;
    /**
     * Non-null only from a press that found content until the drag ends; mouseDragged ignores
     * events while it is null.
     */
    private DragOffset dragOffset;

    /** Semi-transparent AlphaComposite applied when the panel is not active. */
    private AlphaComposite composite;

    /** Draggable frame the order list is laid out around. */
    private SelectionFrame placement;

    /** List of conditional-order entries. */
    private ConditionalOrderPanel conditionalOrders;

    /** Balloon shown alongside the overlay, if any. */
    private AlarmBalloon orderPanel;

    // ================================================================== //
    //  Layout / state fields
    // ================================================================== //

    private Direction flowDirection;
    private AlignSide alignSide;
    private PanelSettings settings;
    /**
     * True from construction until the first setBounds on non-empty old bounds, or until
     * loadSettingsFrom clears it. While true, setBounds puts the frame at the bottom-left instead
     * of keeping its relative position.
     */
    private boolean initialized;

    // ================================================================== //
    //  Construction / release
    // ================================================================== //

    /** Reused result of {@link #getOverlayBounds()}. */
    private final java.awt.Rectangle bounds7 = new java.awt.Rectangle();

    /**
     * Creates the panel and applies the default panel settings.
     *
     * @param chart   the chart this box belongs to
     * @param host    callback interface for side effects and lifecycle
     */
    public ConditionalOrdersOverlay( ChartSettings2 chart, OverlayHost host ) {
        super(chart);
        this.host = host;
        this.settings = new PanelSettings();

        // Create the draggable frame.
        this.placement = new SelectionFrame();

        // The bridge forwards the list's callbacks to this overlay and the host.
        // It is released together with this overlay.
        hostBridge = new OverlayHostBridge(this, host);

        // Create the conditional orders panel, reporting through the bridge.
        this.conditionalOrders = new ConditionalOrderPanel(hostBridge);
        // The host's isVisible() decides only the initial enabled state of the list; it is read
        // once, here.
        this.conditionalOrders.setEnabled(host.isVisible());

        // Apply layout / composite / auto-hide state from the settings.
        loadFromSettings();

        // Set after loadFromSettings, so the first setBounds on non-empty bounds still places the
        // frame at the bottom-left.
        this.initialized = true;
    }

    /** Releases all resources held by this overlay. */
    @Override
    public void release() {
        // Once isReleased2() reports true, a repeated release returns here without touching the
        // parts again.
        if( isReleased2() ) return;
        releasePanel();
        // The list is released before the bridge it reports through. host is cleared after that,
        // so notifyHostLayout drops late layout callbacks.
        conditionalOrders.release();
        hostBridge.release();
        placement.release();
        settings.release();
        // From here on getHost() returns null, and methods that call host directly must not run.
        host = null;
        super.release();
    }

    public OverlayHost getHost() {
        return host;
    }

    // ================================================================== //
    //  Geometry
    // ================================================================== //

    /**
     * Flag set by {@link #markLayoutDirty()}.  When true, the next {@link #paint}
     * call snaps the overlay back inside the container bounds and clears the flag.
     */
    private boolean layoutDirty = false;

    /**
     * Marks the layout as dirty so the next {@link #paint} call re-clamps the
     * overlay position inside the container.
     */
    public void markLayoutDirty() {
        // Only sets the flag. The clamp runs on the next paint, so several calls between paints
        // cost one clamp.
        layoutDirty = true;
    }

    /** Clamps the overlay position so it stays within the container bounds. */
    private void clampPosition() {
        java.awt.Rectangle bounds = getBounds();
        int newX = getX();
        int newY = getY();
        int w = getWidth();   // includes orders
        int h = getHeight();  // includes orders

        // Example: container x=0, width 800, overlay at x=700 with total width 150. 850 > 800, so
        // x becomes 650, or 800 minus the frame width when right-aligned and not right-to-left.
        if ( newX + w > bounds.x + bounds.width ) {
            if( alignSide == AlignSide.RIGHT && flowDirection != Direction.RIGHT_TO_LEFT ) {
                // Right-aligned: only the frame itself has to stay inside
                newX = bounds.x + bounds.width - placement.getWidth();
            } else {
                newX = bounds.x + bounds.width - w;
            }
        }
        if ( newX < bounds.x ) newX = bounds.x;
        if ( newY + h > bounds.y + bounds.height ) {
            newY = bounds.y + bounds.height - h;
        }
        if ( newY < bounds.y ) newY = bounds.y;
        // setPosition relayouts, so it is called only when a coordinate actually changed.
        if ( newX != getX() || newY != getY() )
            setPosition(newX, newY);
    }

    /** Sets the overlay's enabled state. When enabled=false, nothing is painted. */
    @Override
    public void setReleased( boolean enabled ) {
        // Settings, frame selection and box state change together; paint returns at once while the
        // frame is not selected.
        settings.setEnabled(enabled);
        placement.setSelected(enabled);
        super.setReleased(enabled);
    }

    /**
     * Returns the scale factor reported by the order list, or the host's
     * default when the list is disabled or reports none.
     *
     * @param g the graphics context for metric measurement
     * @return scale factor
     */
    private float computeScale(Graphics g) {
        // NaN stands for "no value yet". A NaN reported by the list falls through to the host
        // default below.
        float scale = Float.NaN;
        // Only measure the conditional orders panel if it's enabled
        if (conditionalOrders.isEnabled()) {
            float s3 = conditionalOrders.measureHeight(g);
            if( Float.isNaN(scale) ) scale = s3;
            else if( !Float.isNaN(s3) ) scale = Math.min(scale, s3);
        }
        if( Float.isNaN(scale) ) scale = host.getDefaultAlpha();
        return scale;
    }

    // ================================================================== //
    //  AbstractChartBox overrides  (relative coords)
    // ================================================================== //

    /**
     * Paints the frame, the order list and the attached balloon.  While
     * neither the frame nor the list is active, the semi-transparent
     * composite is applied.
     */
    @Override
    public void paint( Graphics graphics, InteractionMode mode ) {
        // A disabled overlay paints nothing, not even the frame.
        if( !placement.isSelected() ) return;

        // Clamp position only when the layout was marked dirty.
        if ( layoutDirty ) {
            // The flag is cleared before clamping, since clampPosition may call setPosition and
            // relayout.
            layoutDirty = false;
            clampPosition();
        }

        // Painting requires a Graphics2D; any other Graphics throws ClassCastException here.
        java.awt.Graphics2D graphics2 = (java.awt.Graphics2D) graphics;

        // Painting is opaque while the frame is hovered or the list is active. Otherwise the
        // translucent composite from the settings applies.
        boolean needsComposite = placement.isHovered()
                || conditionalOrders.isActive();

        java.awt.Composite oldComposite = null;
        if ( !needsComposite ) {
            // The old composite is saved only when it is replaced, and it is restored at the end
            // under the same condition.
            oldComposite = graphics2.getComposite();
            graphics2.setComposite(composite);
        }

        // One scale factor is shared by the list and the balloon.
        float scale = computeScale(graphics);

        // Paint the frame always.
        placement.paint(graphics, mode);

        // Paint the conditional orders panel.
        if (conditionalOrders.isEnabled()) {
            // The list and the balloon get the same scale on every paint, computed once above.
            conditionalOrders.setScale(scale);
            conditionalOrders.paint(graphics, mode);
        }

        // Paint the balloon when one is attached and enabled in the settings.
        AlarmBalloon panel = orderPanel;
        // The field is read once, so the null check and the calls act on the same balloon.
        if( panel!=null && settings.isDisplayTooltip() ) {
            panel.setFontSize(scale);
            panel.paint(graphics, mode);
        }

        // Without this restore, the translucent composite would stay on the Graphics for
        // everything painted after this box.
        if ( !needsComposite ) graphics2.setComposite(oldComposite);
    }

    /** Returns the frame's X position. */
    public int getX() {
        // The overlay position is the frame's origin, not the top-left of the combined area. With
        // right-to-left or down-to-up flow the list lies left of or above it.
        return placement.getX();
    }

    /** Returns the frame's Y position. */
    public int getY() {
        return placement.getY();
    }

    /** Moves the frame and lays out the overlay again. */
    public void setPosition( int x, int y ) {
        // Every move triggers a full relayout, including a rebuild of the list items.
        placement.setLocation(x, y);
        relayout();
    }

    /**
     * Returns the total window width including the conditional orders panel.
     * <ul>
     *   <li>UP_TO_DOWN / DOWN_TO_UP — the larger of the frame width and
     *       the list width.</li>
     *   <li>LEFT_TO_RIGHT / RIGHT_TO_LEFT — frame width plus list width.</li>
     * </ul>
     */
    public int getWidth() {
        // Example: frame 120 wide, list 200 wide. Horizontal flow gives 320 and vertical flow
        // gives 200. The 2-pixel gap from positionOrders is not counted.
        int placementW = placement.getWidth();
        if( flowDirection == Direction.LEFT_TO_RIGHT ||
            flowDirection == Direction.RIGHT_TO_LEFT ) {
            // For horizontal flow, total width = panel + orders area
            if( conditionalOrders.isEnabled() )
                placementW += conditionalOrders.getBoundsWidth();
        } else {
            // For vertical flow, total width = max of panel and order area
            if( conditionalOrders.isEnabled() )
                placementW = Math.max(placementW, conditionalOrders.getBoundsWidth());
        }
        return placementW;
    }

    /**
     * Returns the total window height including the conditional orders panel.
     * <ul>
     *   <li>LEFT_TO_RIGHT / RIGHT_TO_LEFT — the larger of the frame height
     *       and the item height.</li>
     *   <li>UP_TO_DOWN / DOWN_TO_UP — frame height plus the item height.</li>
     * </ul>
     */
    public int getHeight() {
        // Uses the tallest item, not the list's full height. Example: frame 30, tallest item 24.
        // Vertical flow gives 54 and horizontal flow gives 30.
        int placementH = placement.getHeight();
        if( flowDirection == Direction.UP_TO_DOWN ||
            flowDirection == Direction.DOWN_TO_UP ) {
            if( conditionalOrders.isEnabled() )
                placementH += conditionalOrders.getMaxItemHeight();
        } else {
            // For horizontal flow, total height = max of panel and order area
            if( conditionalOrders.isEnabled() )
                placementH = Math.max(placementH, conditionalOrders.getMaxItemHeight());
        }
        return placementH;
    }

    /**
     * Passes the area covered by the frame and the order list, the flow
     * direction and the container bounds to the attached balloon.
     */
    final void updatePanelBounds() {
        AlarmBalloon panel = orderPanel;
        if( panel==null ) return;

        int panelX = placement.getX(), panelY = placement.getY();
        int panelW = placement.getWidth(), panelH = placement.getHeight();

        if( flowDirection==Direction.LEFT_TO_RIGHT ||
            flowDirection==Direction.RIGHT_TO_LEFT ) {

            // The +2 covers the gap positionOrders leaves between the frame and the list.
            if( conditionalOrders.isEnabled() )
                panelW += conditionalOrders.getBoundsWidth() + 2;
            if( conditionalOrders.isEnabled() ) {
                panelH = Math.max(panelH, conditionalOrders.getHeight());
                panelY = Math.min(panelY, conditionalOrders.getY());
                // Grows the area by 2 pixels above and below. Example: y 100 and height 30 become
                // y 98 and height 34.
                panelY -= 2;
                panelH += 4;
            }
            // For right-to-left the area ends at the frame's right edge, so x is derived from the
            // total width.
            if( flowDirection==Direction.RIGHT_TO_LEFT )
                panelX = placement.getX() + placement.getWidth() - panelW;

        } else {

            if( conditionalOrders.isEnabled() ) {
                panelW = Math.max(panelW, conditionalOrders.getWidth());
                panelX = Math.min(panelX, conditionalOrders.getX());
                // Same 2-pixel margin, here on the left and right.
                panelX -= 2;
                panelW += 4;
            }
            // Unlike the horizontal case, no 2-pixel gap is added to the height.
            if( conditionalOrders.isEnabled() )
                panelH += conditionalOrders.getMaxItemHeight();
            // For down-to-up the area ends at the frame's bottom edge.
            if( flowDirection==Direction.DOWN_TO_UP )
                panelY = placement.getY() + placement.getHeight() - panelH;
        }
        panel.setVisibleArea( panelX, panelY, panelW, panelH );
        panel.setDirection(flowDirection);
        java.awt.Rectangle bounds = getBounds();
        panel.setContainerBounds( bounds.x, bounds.y, bounds.width, bounds.height );
    }

    // ================================================================== //
    //  Flow direction / alignment
    // ================================================================== //

    /**
     * Updates the alignment and flow direction for the given frame position
     * relative to the container bounds, so the order list keeps fitting
     * into the container.
     *
     * @param relX  frame X position
     * @param relY  frame Y position
     */
    private void updateFlowDirection( int relX, int relY ) {
        java.awt.Rectangle bounds = getBounds();

        // hw and hh are the extents the overlay would have in a horizontal or vertical flow. vw is
        // its width in a vertical flow. They decide whether a switch would fit.
        int hw = placement.widthFor(Direction.LEFT_TO_RIGHT),
            hh = placement.heightFor(Direction.UP_TO_DOWN);
        if( conditionalOrders.isEnabled() ) {
            hw += conditionalOrders.getSpan(Direction.LEFT_TO_RIGHT);
            hh += conditionalOrders.getThickness(Direction.UP_TO_DOWN);
        }
        int vw = placement.getWidth();
        if( conditionalOrders.isEnabled() ) {
            vw = Math.max(vw, conditionalOrders.getBoundsWidth());
        }
        // With a horizontal flow, a container narrower than vw and a frame strictly inside it
        // horizontally, alignment and flow are left as they are.
        if( (flowDirection==Direction.LEFT_TO_RIGHT || flowDirection==Direction.RIGHT_TO_LEFT) &&
            bounds.width<vw && placement.getX()>bounds.x && placement.getX()<(bounds.x+bounds.width) ) 
            return;


        // Update alignment based on where the overlay will end up.
        AlignSide a2 = alignSide;
        // Alignment turns RIGHT once the frame comes within vw of the right edge, and LEFT again
        // near the left edge. Example: width 800 and vw 200, so a left-aligned frame at x=601
        // turns right-aligned.
        if( alignSide==AlignSide.LEFT && relX > bounds.x+bounds.width-vw )
            a2 = AlignSide.RIGHT;
        else if( alignSide==AlignSide.RIGHT && relX < bounds.x+vw-placement.getWidth() )
            a2 = AlignSide.LEFT;
        // setAlignSide relayouts only when the side actually changes.
        setAlignSide(a2);
        
        // Update flow direction based on mouse proximity and available space.
        Direction d2 = flowDirection;
        // Pixels the pointer may go past the container edge before the flow switches to the other
        // axis.
        int snap = 20;
        if( flowDirection==Direction.LEFT_TO_RIGHT ) {
            // Pointer more than snap pixels past the left or right edge: switch to a vertical
            // flow. It flows upward only when the vertical extent fits the container but would
            // cross its bottom. A flow that fits nowhere is kept.
            if( relX < bounds.x-snap || relX > bounds.x+bounds.width+snap ) {
                // Outside horizontally - check vertical space
                if( hh < bounds.height && placement.getY()+hh >= bounds.y+bounds.height )
                    d2 = Direction.DOWN_TO_UP;
                else
                    d2 = Direction.UP_TO_DOWN;
            } else if( hw < bounds.width && placement.getX()+hw >= bounds.x+bounds.width ) {
                // Not fitting left-right
                d2 = Direction.RIGHT_TO_LEFT;
            }
        } else if( flowDirection==Direction.RIGHT_TO_LEFT ) {
            // Mirror of the left-to-right case. Inside the edges, the flow switches back to
            // left-to-right when the overlay would cross the left edge.
            if( relX < bounds.x-snap || relX > bounds.x+bounds.width+snap ) {
                // Outside horizontally - check vertical space
                if( hh < bounds.height && placement.getY()+hh >= bounds.y+bounds.height )
                    d2 = Direction.DOWN_TO_UP;
                else
                    d2 = Direction.UP_TO_DOWN;
            } else if( hw < bounds.width && placement.getX()+placement.getWidth()-hw < bounds.x ) {
                // Not fitting right-left
                d2 = Direction.LEFT_TO_RIGHT;
            }
        } else if( flowDirection==Direction.UP_TO_DOWN ) {
            // The vertical flows mirror the horizontal ones: more than snap pixels past the top or
            // bottom switches to a horizontal flow.
            if( relY < bounds.y-snap || relY > bounds.y+bounds.height+snap ) {
                // Outside vertically - check horizontal space
                if( hw < bounds.width && placement.getX()+hw >= bounds.x+bounds.width )
                    d2 = Direction.RIGHT_TO_LEFT;
                else
                    d2 = Direction.LEFT_TO_RIGHT;
            } else if( hh < bounds.height && placement.getY()+hh >= bounds.y+bounds.height ) {
                // Not fitting top-bottom
                d2 = Direction.DOWN_TO_UP;
            }
        } else if( flowDirection==Direction.DOWN_TO_UP ) {
            if( relY < bounds.y-snap || relY > bounds.y+bounds.height+snap ) {
                // Outside vertically - check horizontal space
                if( hw < bounds.width && placement.getX()+hw >= bounds.x+bounds.width )
                    d2 = Direction.RIGHT_TO_LEFT;
                else
                    d2 = Direction.LEFT_TO_RIGHT;
            } else if( hh < bounds.height && placement.getY()+placement.getHeight()-hh < bounds.y ) {
                // Not fitting bottom-top
                d2 = Direction.UP_TO_DOWN;
            }
        }

        // Applied last. It relayouts only if d2 differs from the current flow.
        setFlowDirection(d2);
    }

    /**
     * Repositions the conditional orders panel based on the current flow
     * direction, the alignment and the frame's position.
     */
    private void positionOrders() {
        if ( flowDirection == Direction.LEFT_TO_RIGHT ) {
            // The list starts 2 pixels right of the frame, with the top edges aligned.
            int cx = placement.getX() + placement.getWidth() + 2;
            if( conditionalOrders.isEnabled() )
                conditionalOrders.setLocation( cx, placement.getY() );
        } else if ( flowDirection == Direction.RIGHT_TO_LEFT ) {
            int cx = placement.getX();
            if( conditionalOrders.isEnabled() ) {
                // Example: frame at x=500, list 200 wide. The list starts at 298, leaving the same
                // 2-pixel gap on the left.
                cx -= (conditionalOrders.getBoundsWidth() + 2);
                conditionalOrders.setLocation( cx, placement.getY() );
            }
        } else if ( flowDirection == Direction.UP_TO_DOWN ) {
            int cx = placement.getX();
            int w  = placement.getWidth();
            // For right-aligned, the right edges of frame and list line up.
            if( alignSide == AlignSide.RIGHT ) {
                if (conditionalOrders.isEnabled())
                    w = Math.max(w, conditionalOrders.getBoundsWidth());
                // cx is the left edge of the combined width w. Example: frame x=500, width 120,
                // list 200 gives w=200 and cx=420.
                cx = placement.getX() + placement.getWidth() - w;
            }
            // Position the list below the frame.
            int cy = placement.getY() + placement.getHeight() + 2;
            if( conditionalOrders.isEnabled() ) {
                // With the numbers above, lx = 420+200-200 = 420, so the list's right edge at 620
                // matches the frame's.
                int lx = alignSide == AlignSide.RIGHT ? cx + w - conditionalOrders.getBoundsWidth() : cx;
                conditionalOrders.setLocation( lx, cy );
            }
        } else if ( flowDirection == Direction.DOWN_TO_UP ) {
            int cx = placement.getX();
            int w  = placement.getWidth();
            // For right-aligned, the right edges of frame and list line up.
            if( alignSide == AlignSide.RIGHT ) {
                if (conditionalOrders.isEnabled())
                    w = Math.max(w, conditionalOrders.getBoundsWidth());
                cx = placement.getX() + placement.getWidth() - w;
            }
            // Position the list above the frame.
            int cy = placement.getY();
            if( conditionalOrders.isEnabled() ) {
                // The list sits above the frame by its tallest item plus the 2-pixel gap.
                cy -= (conditionalOrders.getMaxItemHeight() + 2);
                int lx = alignSide == AlignSide.RIGHT ? cx + w - conditionalOrders.getBoundsWidth() : cx;
                conditionalOrders.setLocation( lx, cy );
            }
        }
    }

    /**
     * Sets the window bounds and repositions the overlay window.
     * <p>
     * While the overlay is still in its initial state, it is placed at the
     * bottom-left of the new bounds.  Otherwise the position is recomputed
     * from the overlay's (x,y) fraction of the previous bounds so that
     * resizing the host preserves the overlay's relative placement.
     * </p>
     */
    @Override
    public void setBounds( int x, int y, int width, int height ) {

        java.awt.Rectangle oldBounds = getBounds();
        // Empty old bounds give no position ratio to keep. The frame stays put and initialized
        // stays set, so the first real resize still places the frame at the bottom-left.
        if( oldBounds.width==0 || oldBounds.height==0 ) {
            super.setBounds(x, y, width, height);
            return;
        }

        if( initialized ) {
            initialized = false;
            // Position the overlay at the bottom left.
            super.setBounds(x, y, width, height);
            int px = x;
            // Bottom-left, one frame height above the bottom. Example: y=0, height 600, frame
            // height 30 gives py=540.
            int py = y+height-2*placement.getHeight();
            placement.setLocation(px, py);
            positionOrders();
            updatePanelBounds();
        } else {
            // Determine the position factor
            float sx,sy;
            // sx and sy give the frame's position as a fraction of its free travel in the old
            // bounds. Example: old x=0, width 800, frame 100 wide at x=350 gives sx=0.5. A new
            // width of 1000 then gives px=450.
            sx = (float)(placement.getX() - oldBounds.x) / (float)(oldBounds.width - placement.getWidth());
            sy = (float)(placement.getY() - oldBounds.y)/ (float)(oldBounds.height - placement.getHeight());
            // Change the bounds
            super.setBounds(x, y, width, height);
            // Now reposition based on the proportion
            int px = x+Math.round(sx*(width-placement.getWidth()));
            int py = y+Math.round(sy*(height-placement.getHeight()));

            // Verify against min/max bounds
            px = Math.max(Math.min(px, oldBounds.x+oldBounds.width-placement.getWidth()), oldBounds.x);
            py = Math.max(Math.min(py, oldBounds.y+oldBounds.height-placement.getHeight()), oldBounds.y);
            placement.setLocation(px, py);
            // Only positions change here; the list and balloon follow the frame without a
            // relayout.
            positionOrders();
            updatePanelBounds();
        }
    }

    /**
     * Returns the current flow direction.
     */
    public Direction getFlowDirection() {
        return flowDirection;
    }

    /**
     * Sets the flow direction, passes it to the settings, frame and order
     * list, and lays out the overlay again.
     *
     * @param direction  the new flow direction
     */
    public void setFlowDirection( Direction direction ) {
        // No change means no relayout; the relayout below runs only when the direction differs.
        if( flowDirection==direction ) return;
        flowDirection = direction;
        // Settings, frame and list get the new direction before relayout sizes and places them by
        // it.
        settings.setOrientation(flowDirection);
        placement.setOrientation(flowDirection);
        conditionalOrders.setOrientation(flowDirection);
        relayout();
    }

    /**
     * Sets which side of the overlay the order buttons are anchored to.
     *
     * @param side  alignment side
     */
    public void setAlignSide( AlignSide side ) {
        // No change means no relayout.
        if( alignSide==side ) return;
        alignSide = side;
        settings.setAlignment(alignSide);
        // Align side changed, rebuild layout so buttons reposition correctly.
        relayout();
    }

    // ================================================================== //
    //  Event handling (relative coords)
    // ================================================================== //

    /** Returns true if the frame is hovered or the order list is active. */
    public boolean hasContent() {
        return placement.isHovered()
            || conditionalOrders.isActive();
    }

    /** Cancels any hover state and closes the panel. @return true if was open. */
    @Override
    public boolean resetSelection() {
        // When nothing is open, this returns false and leaves the state untouched.
        if( !hasContent() ) return false;
        placement.consumeHover();
        conditionalOrders.finishDrag();
        conditionalOrders.setVisible(false);
        releasePanel();
        return true;
    }

    /**
     * Handles mouse hovering.
     *
     * @param relX  X relative to the panel's origin
     * @param relY  Y relative to the panel's origin
     * @return true if the hover was consumed
     */
    @Override
    public boolean handleHover( int relX, int relY ) {
        // Captured before hover() updates the frame's hover state, so it reflects the state before
        // this move.
        boolean active = conditionalOrders.isActive()
            || placement.isHovered();
        // Over the frame: the list opens only if nothing was open, and an already open list keeps
        // its own hover state.
        if( placement.hover(relX, relY) ) {
            // If already active should be retained.  Otherwise show the panel.
            if( !active ) conditionalOrders.setVisible(true);
            if( conditionalOrders.isActive() ) conditionalOrders.updateHover(relX, relY);
            return true;
        } else {
            // The list gets the move before isActive is read below.
            conditionalOrders.updateHover(relX, relY);

            // Determine whether the conditional orders panel is/has been hovered.
            boolean isHit = conditionalOrders.isActive();

            if( !isHit && active ) {
                // Check the whole panel surface before closing.
                int px = Math.min(placement.getX(), conditionalOrders.getMinX());
                int py = Math.min(placement.getY(), conditionalOrders.getMinY());
                isHit = px<=relX && relX<=px+getWidth() &&
                        py<=relY && relY<=py+getHeight();

                if( !isHit ) {
                    // If not hit, then cancel the hover
                    conditionalOrders.setVisible(false);
                    releasePanel();
                    // Note that we still consumed the hover
                    return true;
                }
            }
            // When nothing was open and the list is not active, false lets the event pass on.
            return isHit;
        }
    }

    /**
     * Handles mouse-button press and starts a drag while the panel is active.
     *
     * @param relX  X relative to the panel's origin
     * @param relY  Y relative to the panel's origin
     * @return true if the click was consumed
     */
    @Override
    public boolean handlePress( int relX, int relY ) {
        // The list sees the press only when the frame's north edge test fails.
        boolean isHandled = placement.isEdgeNorth(relX,relY)
                || conditionalOrders.mousePressed(relX, relY);
        // A drag can start from any press while something is open, even when neither handler
        // consumed the press.
        if( hasContent() ) {
            dragOffset = new DragOffset(this);
            dragOffset.x = relX - placement.getX(); 
            dragOffset.y = relY - placement.getY();
            // The balloon is released whenever a drag may start.
            releasePanel();
        }
        return isHandled;
    }

    /** Handles mouse dragging with the button still held — moves the panel. */
    @Override
    public boolean handleDrag( int relX, int relY ) {
        if( dragOffset==null ) return false;

        // beginDrag is sent once, on the first move, so a press without movement never reaches the
        // host.
        if( !dragOffset.moved ) {
            host.beginDrag();
            dragOffset.moved = true;
        }
        // Do not allow the box to extend beyond the confines of the containing bounds
        java.awt.Rectangle bounds = getBounds();
        // Keeps the whole frame inside the container. Example: container 0..800, frame 100 wide,
        // target x 750 gives x 700.
        int px = Math.max(Math.min(
                relX - dragOffset.x, bounds.x + bounds.width - placement.getWidth()), bounds.x);
        int py = Math.max(Math.min(
                relY - dragOffset.y, bounds.y + bounds.height - placement.getHeight()), bounds.y);
        placement.setLocation(px, py);
            
        Direction prevFlow = getFlowDirection();
        // Gets the unclamped position, so the snap test can see the pointer beyond the container
        // edges.
        updateFlowDirection(
            relX - dragOffset.x,
            relY - dragOffset.y
        );
        Direction nextFlow = getFlowDirection();
        boolean flowChanged = nextFlow!=prevFlow;
        // Set when the flow flipped to the opposite direction on the same axis
        boolean flipped = false;
        // On a flip along the same axis, the frame jumps to the other end of the combined area.
        // Example: left-to-right to right-to-left, frame 100 wide at x=300, list 200 gives px =
        // 300+300-100 = 500.
        if( flowChanged ) {
            if( nextFlow==Direction.LEFT_TO_RIGHT && prevFlow==Direction.RIGHT_TO_LEFT ) {
                // Fix x co-ord
                px = placement.getX() - getWidth() + placement.getWidth();
                flipped = true;
            } else if( nextFlow==Direction.RIGHT_TO_LEFT && prevFlow==Direction.LEFT_TO_RIGHT ) {
                // Fix x co-ord
                px = placement.getX() + getWidth() - placement.getWidth();
                flipped = true;
            } else if( nextFlow==Direction.UP_TO_DOWN && prevFlow==Direction.DOWN_TO_UP ) {
                // Fix y co-ord
                py = placement.getY() - getHeight() + placement.getHeight();
                flipped = true;
            } else if( nextFlow==Direction.DOWN_TO_UP && prevFlow==Direction.UP_TO_DOWN ) {
                // Fix y co-ord
                py = placement.getY() + getHeight() - placement.getHeight();
                flipped = true;
            }
            // Re-verify bounds
            px = Math.max(Math.min(
                    px, bounds.x + bounds.width - placement.getWidth()), bounds.x);
            // The jump may leave the container, so both coordinates are clamped again.
            py = Math.max(Math.min(
                    py, bounds.y + bounds.height - placement.getHeight()), bounds.y);
            placement.setLocation(px, py);
        }
        // Runs on every drag step, whether or not the flow changed.
        positionOrders();
        updatePanelBounds();

        // After a flow change with the pointer off the frame, a flip moves the drag origin to the
        // new frame position. Any other change ends the drag, sending endDrag if it had begun.
        if( !placement.isHovered() && flowChanged ) {
            if( flipped ) {
                // The frame was moved, need to set new drag start
                dragOffset.x = relX - placement.getX();
                dragOffset.y = relY - placement.getY();
            } else {
                // Otherwise the drag is cancelled
                if( dragOffset.moved ) host.endDrag();
                dragOffset = null;
            }
        }
        return true;
    }

    /** Finishes a running drag. */
    @Override
    public boolean handleRelease( int relX, int relY ) {
        // The list's handler runs only when the frame's south edge test fails.
        boolean isHandled = placement.isEdgeSouth(relX,relY);
        if( !isHandled )
            isHandled = conditionalOrders.mouseDragged(relX,relY);
        if( dragOffset!=null ) {
            // The release position is applied as a final drag step.
            handleDrag(relX, relY);
            // mouseDragged above may already have ended the drag and cleared dragOffset; this
            // check keeps endDrag from being sent twice.
            if( dragOffset!=null && dragOffset.moved ) host.endDrag();
            dragOffset = null;
            // A release that ends a drag is always consumed.
            isHandled = true;
        }
        return isHandled;
    }
 
    /** Closes the panel when the cursor exits the window. */
    @Override
    public boolean handleClick( int relX, int relY ) {
        // Computed before the list is closed below.
        boolean isHandled = placement.isEdgeEast(relX,relY) || 
            conditionalOrders.hitTest(relX, relY);
        if( hasContent() ) {
            conditionalOrders.finishDrag();
            conditionalOrders.setVisible(false);
            releasePanel();
        }
        return isHandled;
    }
 
    /** Double-click on the frame opens the settings panel. */
    @Override
    public boolean handleDoubleClick( int relX, int relY ) {
        if( placement.isEdgeWest(relX,relY) ) {
            // Display the panel settings window
            saveToSettings();
            // OverlayCallback is the SettingsOwner the settings panel needs.
            OverlayCallback callback = new OverlayCallback(this, host);
            // The panel edits settings, so the current position is saved into them first and a
            // confirmed copy keeps it.
            SettingsPanel panel = new SettingsPanel( settings, callback );
            panel.show(getHost().getComponent(), true );
            if( panel.isConfirmed() ) {
                // The confirmed copy overwrites the overlay's settings and is then released.
                // loadFromSettings applies transparency, pinning, alignment, flow and position.
                PanelSettings settings2 = panel.getSettings();
                settings.copyFrom(settings2);
                settings2.release();
                loadFromSettings();
                host.requestRepaint();
            }
            // Disposed and released whether or not the dialog was confirmed.
            panel.dispose();
            callback.release();
            return true;
        }
        // Clicks off the frame's west edge go to the list.
        return conditionalOrders.isDragging(relX, relY);
    }

    /** Opens the panel settings window at the given point. */
    @Override
    public boolean showContextMenu( int relX, int relY ) {
        // Only right-clicks on a frame corner or over the list open the panel. Other clicks return
        // false and pass on.
        if( !placement.isCorner(relX,relY) && 
            !conditionalOrders.isPointerOver(relX, relY) ) return false;
        // Display the panel settings window
        saveToSettings();
        // OverlayCallback is the SettingsOwner the settings panel needs.
        OverlayCallback callback = new OverlayCallback(this, host);
        SettingsPanel panel = new SettingsPanel( settings, callback  );
        // Unlike a double-click, the panel opens at the clicked point.
        panel.show(getHost().getComponent(), new java.awt.Point(relX, relY), true );
        if( panel.isConfirmed() ) {
            PanelSettings settings2 = panel.getSettings();
            settings.copyFrom(settings2);
            settings2.release();
            loadFromSettings();
            host.requestRepaint();
        }
        panel.dispose();
        callback.release();
        return true;
    }


    /**
     * Returns true if the frame or the conditional orders list accepts the event.
     *
     * @param relX       X relative to the panel's origin
     * @param relY       Y relative to the panel's origin
     * @param button     the mouse button
     */
    @Override
    public boolean handleScroll( int relX, int relY, int button ) {
        return placement.isHitAt( relX, relY, button)  ||
            conditionalOrders.isArmed(relX, relY, button);
    }

    // ================================================================== //
    //  Settings persistence
    // ================================================================== //

    /** Saves the panel state to the XML node. */
    public void saveSettingsTo( XmlNode node ) {
        // Save conditional orders settings (only if panel is enabled)
        if (conditionalOrders.isEnabled()) {
            // The child is written only while the list is enabled, and loadSettingsFrom reads it
            // back under the same condition.
            XmlNode orders = new XmlNode("conditionalOrders");
            conditionalOrders.restoreState(orders);
            node.addChild(orders);
        }
    }

    /** Loads the panel state from the XML node. */
    public void loadSettingsFrom(XmlNode node) {
        try {
            // A null node returns before loadFromSettings and leaves the overlay unchanged.
            if( node==null ) return; // Nothing to be done
            // Cleared so that a later setBounds keeps the loaded position proportionally instead
            // of moving the frame to the bottom-left.
            initialized = false;

            // Load conditional orders settings (only if panel is enabled)
            if (conditionalOrders.isEnabled()) {
                XmlNode orders = node.getChild("conditionalOrders");
                if (orders != null) {
                    conditionalOrders.saveState(orders);
                }
            }
        } catch( Throwable e ) {
            // Any Throwable, Errors included, is reported here, and the settings are still applied
            // below.
            ErrorReporter.report(e, getClass(), "load settings for Conditional Orders ");
        }
        loadFromSettings();
    }

    /** Copies the current position into {@link #settings}. */
    private void saveToSettings() {
        // The position saved is the frame's origin, not the combined area's.
        settings.setLocation(getX(), getY());
    }

    /** Returns the current panel settings (may differ from the loaded defaults). */
    public PanelSettings getSettings() {
        // The position is refreshed first. Callers get the live object, not a copy.
        saveToSettings();
        return settings;
    }

    /** Applies updated panel settings from an external source. */
    public void applySettings( PanelSettings s ) {
        settings.copyFrom(s);
        loadFromSettings();
    }

    // ================================================================== //
    //  Balloon helpers  (called by the panel bridge)
    // ================================================================== //

    /**
     * Attaches the balloon to be displayed alongside the overlay, detaching
     * the previous one.
     *
     * @param panel the balloon to attach
     */
    protected void attachBalloon( AlarmBalloon panel  ) {
        // detachBalloon only clears the field. Unlike releasePanel, it does not release the
        // previous balloon.
        if( orderPanel!=null ) detachBalloon(orderPanel);
        orderPanel = panel;
        // Laid out at once, so the new balloon gets the current area.
        updatePanelBounds();
    }

    /**
     * Forgets the given balloon if it is the attached one.
     */
    protected void detachBalloon( AlarmBalloon panel  ) {
        // Any balloon other than the attached one is ignored.
        if( orderPanel==panel ) orderPanel = null;
    }

    /** Releases the attached balloon. */
    private void releasePanel() {
        if( orderPanel!=null ) {
            // Released first, then forgotten, so paint and updatePanelBounds skip it afterwards.
            orderPanel.release();
            orderPanel = null;
        }
    }

    // ================================================================== //
    //  Sorter
    // ================================================================== //

    /**
     * Passes the sorter to the conditional order list panel.
     *
     * @param sorter  the sort list
     */
    public void setSorter( ObjectListView sorter ) {
        conditionalOrders.setSorter(sorter);
    }

    // ================================================================== //
    //  Order pool forwarders
    // ================================================================== //

    /**
     * Forwards a newly added order to the conditional orders panel.
     */
    public void onOrderAdded(ConditionalOrderItem order) {
        conditionalOrders.onOrderAdded(order);
    }

    /**
     * Forwards a removed order to the conditional orders panel.
     */
    public void onOrderRemoved(ConditionalOrderItem order) {
        conditionalOrders.onOrderRemoved(order);
    }

    // ================================================================== //
    //  Row layout
    // ================================================================== //

    /**
     * Rebuilds the order list, sizes the frame to the list's extent across
     * the flow direction and repositions the list and the balloon.
     */
    public void relayout() {

        // Rebuild the orders panel's items in the current layout mode.
        if (conditionalOrders.isEnabled()) {
            // Rebuilt first, so the sizes read below are current.
            conditionalOrders.rebuildItems();
        }

        if ( flowDirection == Direction.LEFT_TO_RIGHT ) {
            // Horizontal flow: frame height follows the tallest item.
            int h = 0;
            if (conditionalOrders.isEnabled() && conditionalOrders.getMaxItemHeight() > 0) {
                h = Math.max(h, conditionalOrders.getMaxItemHeight());
            }
            // Height 0 when the list is disabled or reports no item height.
            placement.setHeight(h);
        } else if ( flowDirection == Direction.RIGHT_TO_LEFT ) {
            // For right-to-left flow, same sizing as left-to-right.
            int h = 0;
            if (conditionalOrders.isEnabled() && conditionalOrders.getMaxItemHeight() > 0) {
                h = Math.max(h, conditionalOrders.getMaxItemHeight());
            }
            placement.setHeight(h);
        } else if ( flowDirection == Direction.UP_TO_DOWN ) {
            // Vertical flow: frame width follows the list width.
            int w = 0;
            if (conditionalOrders.isEnabled() && conditionalOrders.getBoundsWidth() > 0) {
                w = Math.max(w, conditionalOrders.getBoundsWidth());
            }
            // Width 0 when the list is disabled or reports no width.
            placement.setWidth(w);
        } else if ( flowDirection == Direction.DOWN_TO_UP ) {
            // For down-to-up flow, same sizing as up-to-down.
            int w = 0;
            if (conditionalOrders.isEnabled() && conditionalOrders.getBoundsWidth() > 0) {
                w = Math.max(w, conditionalOrders.getBoundsWidth());
            }
            placement.setWidth(w);
        }

        // Reposition the conditional orders panel to match the new layout.
        positionOrders();

        // Runs after positionOrders, so the balloon area uses the new list position.
        updatePanelBounds();
    }


    // ================================================================== //
    //  Internal helpers
    // ================================================================== //

    /** Applies the panel settings to the overlay. */
    private void loadFromSettings() {
        // Transparency is a percentage: 40 gives alpha 0.4. Values outside 0..100 make getInstance
        // throw IllegalArgumentException.
        float alpha = settings.getTransparency() / 100f;
        composite   = java.awt.AlphaComposite.getInstance(
                java.awt.AlphaComposite.SRC_OVER, alpha);
        boolean autohide = settings.isAutohide();
        conditionalOrders.setPinned(!autohide);
        // The list is closed after every settings load, whatever its state before.
        conditionalOrders.setVisible(false);
        // Assigned directly instead of through setAlignSide, so no relayout runs before the flow
        // direction is set.
        alignSide   = settings.getAlignment();
        setFlowDirection( settings.getOrientation() );
        // setPosition always relayouts, so the new alignment takes effect even when the flow
        // direction is unchanged.
        setPosition(settings.getX(), settings.getY());
    }

    /**
     * Forwards a layout-change notification to the host, if the overlay
     * still has one.
     */
     final void notifyHostLayout() {
        // host is null after release, and the callback is then dropped.
        OverlayHost h = host;
        if( h==null ) return;
        h.layoutChanged();
     }

    /**
     * Returns the overlay bounds rectangle in container-local coordinates.
     * <p>The same {@link java.awt.Rectangle} instance is reused on every call.</p>
     *
     * @return the overlay bounds as a {@link java.awt.Rectangle}
     */
    @Override
    public java.awt.Rectangle getHitArea() {
        // A shared instance. Callers must copy it to keep the values past the next call.
        int w = getWidth(), h = getHeight();
        int hx = flowDirection==Direction.RIGHT_TO_LEFT ? getX()+placement.getWidth()-w : getX();
        int hy = flowDirection==Direction.DOWN_TO_UP ? getY()+placement.getHeight()-h : getY();
        bounds7.setBounds(hx, hy, w, h);
        return bounds7;
    }

    /** Checks whether the given container-local point is within the overlay bounds. */
    @Override
    public boolean contains( int x, int y ) {
        // The tests are strict, so points on the edges lie outside.
        Direction dir = getFlowDirection();
        int minX = getX(), maxX = minX;
        int minY = getY(), maxY = minY;
        int hw   = getWidth(), hh = getHeight();
        if( dir == Direction.LEFT_TO_RIGHT )
            return x>minX && y>minY && x<(minX+hw) && y <(minY+hh);
        // Right-to-left: the area ends at the frame's right edge and extends hw pixels to the
        // left.
        if( dir == Direction.RIGHT_TO_LEFT )
            return x<(maxX+placement.getWidth()) && y>minY && x>(maxX+placement.getWidth()-hw) && y <(minY+hh);
        // Down-to-up: the area ends at the frame's bottom edge and extends hh pixels upward.
        if( dir == Direction.DOWN_TO_UP )
            return x>minX && y<(maxY+placement.getHeight()) && x<(minX+hw) && y>(maxY+placement.getHeight()-hh);
        // UP_TO_DOWN and any other value use the left-to-right test.
        return x>minX && y>minY && x<(minX+hw) && y <(minY+hh);
    }
}
