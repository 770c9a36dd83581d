package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.H.order.bridge.AlgoOrder;
import CVS.q.c.layout.ChartHost;
import CVS.order.tooltip.OrderInfoTooltip;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A tooltip for viewing information about an order.  It paints above the
 * side and type label of the order overlay.
 */
class OrderTooltip
        extends LifecycleObject
        implements Painter {
    /** Displays order content as a balloon relative to the label. */
    private OrderInfoTooltip label;

    /** Current chart placement of the order label. */
    private Rectangle anchor;

    /**
     * Creates a local tooltip for the given order, using the chart's
     * settings.
     */
    public OrderTooltip(final ChartHost ch, final AlgoOrder order1) {
        // Create a list with a single item.
        ObjectList copy = new ObjectList( 1 );
        // The tooltip component takes a list, so the single order is wrapped in one. The temporary
        // list is released right after the component is built.
        copy.add( order1.getOrder() );

        // Create the tooltip component for the order list and chart settings.
        label = new OrderInfoTooltip( ch.getDataset().getTooltipSettings() );
        label.buildPositions( copy.getView() );

        // Release the temporary list.
        copy.release();
    }

    ///////////////
    // RELEASE //
    ///////////////

    /** Cleans up. */
    @Override
    public void release() {
        // Release may be called more than once; later calls return here.
        if ( isReleased2() ) {
            return;
        }

        // Release the tooltip component.
        label.release();
        super.release();
    }

    //////////////
    // ANCHOR //
    ///////////

    /**
     * Sets the anchor rectangle for the order tooltip.  The tooltip paints
     * above its top edge by default.  If it would cover the anchor's corner,
     * it paints beside the anchor instead.
     */
    public void setAnchor(final Rectangle bounds) {
        // The rectangle is stored, not copied; drawLabels passes a fresh one from getBounds on
        // each paint.
        anchor = bounds;
    }

    //////////////
    // PAINT //
    ///////////

    /**
     * Paints a tooltip with the order details.  The bottom edge is placed at
     * the top of the anchor rectangle.
     *
     * @param  g  the graphics context
     */
    @Override
    public void paint(final Graphics g) {
        // Return early if we lack critical instance references.
        if ( label == null ) {
            return;
        }

        if ( anchor == null ) {
            return;
        }

        // Save the old font, and let the tooltip use the current one.
        Font oldFont = g.getFont();
        // The tooltip takes the caller's font, which drawLabels has already restored.
        label.setFont( g.getFont() );

        // Place the tooltip above the anchor, within the clip bounds.
        Rectangle clip = g.getClipBounds();
        Rectangle size = label.getBounds();

        // The first placement puts the tooltip's bottom edge on the anchor's top edge,
        // left-aligned with it, and fitted to the clip.
        int y = anchor.y - size.height;
        label.positionWithin(anchor.x, y, clip);

        // If the tooltip covers the anchor's top-left corner, move it beside
        // the anchor.
        Rectangle labelSize = label.getBounds();

        // Fitting to the clip can push the tooltip over the anchor. It then moves to the left if
        // it fits past clip.x: anchor 587, width 200 and clip.x 0 give 387. Otherwise it moves to
        // the right of the anchor.
        if ( labelSize.contains(anchor.x, anchor.y) ) {
            // First try placing the balloon to the left.
            if (( anchor.x - labelSize.width ) >= clip.x ) {
                label.positionWithin( anchor.x - labelSize.width,
                                       anchor.y - labelSize.height, clip );

            } else {
                label.positionWithin( anchor.x + anchor.width,
                                       anchor.y - labelSize.height, clip );
            }
        }

        // Paint the tooltip.
        label.paintContents(g);

        // Restore the old font we were given.
        g.setFont(oldFont);
    }
}
