package chart.conditionalorders;

import java.awt.Component;

/**
 * Callback interface the conditional orders overlay uses to communicate
 * with its host.
 */
public interface OverlayHost {

    /** Returns the host Component. */
    Component getComponent();

    /** Returns the default scale factor used when the order list reports none. */
    float getDefaultAlpha();

    /** Returns whether the order list starts enabled. */
    boolean isVisible();

    /** Called when a drag starts. */
    void beginDrag();

    /** Called when a drag completes. */
    void endDrag();

    /** Called when the overlay's internal layout changes. */
    void layoutChanged();

    /** Called when an order is added. */
    void onOrderAdded(ConditionalOrderItem order);

    /** Called when an order is removed. */
    void onOrderRemoved(ConditionalOrderItem order);

    /**
     * Forwarded from the order list by OverlayHostBridge, which drops them while its host is null.
     */
    void onOrderEnabled(ConditionalOrderItem order);
    void onOrderTriggered(ConditionalOrderItem order);
    void onOrderDisabled(ConditionalOrderItem order);
    
    /** Requests that the host repaint the chart. */
    void requestRepaint();


}
