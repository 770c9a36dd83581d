/*
 * A JLabel that paints one market-depth order summary over its background, choosing among three
 * OrderNode slots for sell, aggregate and buy orders. Each setter gives a node the current label
 * style and the label's background, and setBackground and setLabelMode push later changes to every
 * non-null node. Every paint first copies the buy, sell and aggregate colors from
 * MarketDepthPreferences into each node's color scheme. It then fills the background, draws the
 * chosen node after an optional cancel marker, and adds a focus border when focused.
 */
package CVS.ladder.view;

import CVS.orderentry3.LabelStyle;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class OrderBookLabel
        extends JLabel {

    // An order container
    private OrderNode buyOrder;
    private OrderNode sellOrder;
    private OrderNode aggregateOrder;

    private MarketDepthPreferences settings;
    /**
     * Raw display mode: 2 means short labels, 3 means detailed labels, and any other value means
     * icon only; 0 also suppresses order painting entirely.
     */
    private byte labelMode;
    private boolean focused;

    // Drawing ability
    private CancelButtonRenderer marker;



    public OrderBookLabel(MarketDepthPreferences settings) {
        super();

        this.settings = settings;
        buyOrder = null;
        sellOrder = null;
        aggregateOrder = null;

        marker = new CancelButtonRenderer();
    }

    public void dispose() {

        // Release resources
        marker.release();

        // Remove dependencies
        settings = null;
        buyOrder = null;
        sellOrder = null;
        aggregateOrder = null;
    }

    private LabelStyle toLabelStyle(byte labelMode) {
        if (labelMode == 2) {
            return LabelStyle.SHORT_LABELS;
        } else if (labelMode == 3) {
            return LabelStyle.DETAILED_LABELS;
        }
        return LabelStyle.ICON_ONLY;
    }

    public void setLabelMode(byte labelMode) {
        this.labelMode = labelMode;

        if (buyOrder != null)
            buyOrder.setStyle(toLabelStyle(labelMode));

        if (sellOrder != null)
            sellOrder.setStyle(toLabelStyle(labelMode));

        if (aggregateOrder != null)
            aggregateOrder.setStyle(toLabelStyle(labelMode));
    }

    /**
     * A null order just clears the slot; a non-null one is styled and colored before it is stored,
     * so it matches the label at once.
     */
    public void setSellOrder(OrderNode order) {
        if (order != null) {
            order.setStyle(toLabelStyle(labelMode));
            order.setColor(getBackground());
        }

        this.sellOrder = order;
    }

    public void setAggregateOrder(OrderNode order) {
        if (order != null) {
            order.setStyle(toLabelStyle(labelMode));
            order.setColor(getBackground());
        }

        this.aggregateOrder = order;
    }

    public void setBuyOrder(OrderNode order) {
        if (order != null) {
            order.setStyle(toLabelStyle(labelMode));
            order.setColor(getBackground());
        }

        this.buyOrder = order;
    }

    private void applyColors() {
        // Runs on every paint, so preference color changes show on the next repaint; settings must
        // be non-null here, and dispose sets it to null.
        Color buyColor = settings.getColor("buy order color");
        Color sellColor = settings.getColor("sell order color");
        Color aggColor = settings.getColor("agregate color");

        if (buyOrder != null) {
            PropertyContainer props = buyOrder.getModel().getColorScheme();

            props.getProperty("buy color").setValue(buyColor);
            props.getProperty("sell color").setValue(sellColor);
            props.getProperty("agregate color").setValue(aggColor);
        }

        if (sellOrder != null) {
            PropertyContainer props = sellOrder.getModel().getColorScheme();

            props.getProperty("buy color").setValue(buyColor);
            props.getProperty("sell color").setValue(sellColor);
            props.getProperty("agregate color").setValue(aggColor);
        }

        if (aggregateOrder != null) {
            PropertyContainer props = aggregateOrder.getModel().getColorScheme();

            props.getProperty("buy color").setValue(buyColor);
            props.getProperty("sell color").setValue(sellColor);
            props.getProperty("agregate color").setValue(aggColor);
        }

        // Marker visibility is refreshed from the same preferences, and it decides whether
        // paintInformation reserves space for the marker.
        marker.updateVisibility(settings);
    }

    private void paintInformation(Graphics gc, OrderNode order, boolean active) {
        try {
            // Empty nodes are skipped, leaving only the background.
            if ((order != null) && (order.getCount() > 0)) {
                int startX = 0;
                int startY = 0;
                int width = getWidth();
                int height = getHeight();

                // Draw border markers
                if (marker.isVisible()) {
                    // The marker is painted across the full cell, then the order is shifted right
                    // by the marker width plus 2, so a 12-pixel marker starts the order at x 14.
                    marker.paintCancelButton(gc, 0, 0, width, height);

                    // Adjust the origin
                    startX += marker.getBounds().width + 2;
                }

                // Render the order
                order.setSelected(active);
                order.paintOrder(gc, startX, startY, width, height);
            }
        } catch (Throwable t) {
            // Errors are reported instead of thrown, so a failing order does not abort the paint.
            ErrorReporter.report(t, getClass(), "GraphicalOrder - paintInformation");
        }
    }

    @Override
    public void paintComponent(Graphics gc) {
        // super.paintComponent is not called, so this method does not draw the JLabel's own text
        // and icon.
        applyColors();

        // Paint the background area
        paintBackground(gc);

        if (focused) {
            // The border comes from the current Swing look and feel.
            Border focus = UIManager.getBorder("Table.focusCellHighlightBorder");

            focus.paintBorder(this, gc, 0, 0, getWidth(), getHeight());
        }
    }

    private void paintBackground(Graphics gc) {

        // Paint the background
        gc.setColor(getBackground());
        gc.fillRect(0, 0, getWidth(), getHeight());

        // Mode 0 shows only the background color.
        if (labelMode == 0) {
            return;
        }

        // Only one node is drawn: sell first, then aggregate, then buy; the buy node is painted
        // unselected, while the others are painted selected.
        if (sellOrder != null) {
            paintInformation(gc, sellOrder, sellOrder != null);
        } else if (aggregateOrder != null) {
            paintInformation(gc, aggregateOrder, aggregateOrder != null);
        } else {
            paintInformation(gc, buyOrder, false);
        }
    }

    /**
     * Mark the current level as selected by the user.
     *
     * @param focus Do we have user interface focus?
     */
    public void setFocused(boolean focus) {
        focused = focus;
    }

    public void setBackground(Color color) {
        // Every non-null node gets the new color as well, keeping its color equal to the
        // background painted behind it.
        super.setBackground(color);

        // Refresh color cache
        if (sellOrder != null)
            sellOrder.setColor(color);
        if (aggregateOrder != null)
            aggregateOrder.setColor(color);
        if (buyOrder != null)
            buyOrder.setColor(color);
    }

    public CancelButtonRenderer getMarker() {
        return marker;
    }
}
