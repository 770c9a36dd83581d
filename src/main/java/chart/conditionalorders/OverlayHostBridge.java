/*
 * Forwards the order list's listener callbacks. Layout, refresh and balloon callbacks go to the
 * owning overlay, and order events go to the host. Releasing clears the host reference, so later
 * order events are dropped while overlay callbacks still reach the owner.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.AlarmBalloon;

import java.util.Objects;

/**
 * ConditionalOrderListener that forwards the order callbacks to the host
 * and the layout and balloon callbacks to the overlay component.
 */
class OverlayHostBridge extends LifecycleObject implements ConditionalOrderListener2 {

    /**
     * Set to null by release; every order forwarder checks for this.
     */
    private OverlayHost host;
    final ConditionalOrdersOverlay owner;

    public OverlayHostBridge(ConditionalOrdersOverlay owner, OverlayHost host) {
        this.owner = Objects.requireNonNull(owner);
        this.host = host;
    }

    @Override
    public void release() {
        // Guarded so that a repeated release does nothing.
        if( !isReleased2() ) {
            this.host = null;
            super.release();
        }
    }

    @Override
    public void onChanged() { owner.notifyHostLayout(); }

    @Override
    public void onRefresh() { owner.updatePanelBounds(); }

    /**
     * The overlay detaches any earlier balloon before storing this one, then recomputes its area.
     */
    @Override
    public void onElementAdded(AlarmBalloon panel) { owner.attachBalloon(panel); }

    @Override
    public void onElementRemoved(AlarmBalloon panel) { owner. detachBalloon(panel); }

    @Override
    public void onOrderAdded(ConditionalOrderItem order) {
        // The field is read once into a local. If the bridge has been released, the event is
        // ignored.
        OverlayHost h = this.host;
        if( h==null ) return;
        h.onOrderAdded(order);
    }

    @Override
    public void onOrderRemoved(ConditionalOrderItem order) {
        OverlayHost h = this.host;
        if( h==null ) return;
        h.onOrderRemoved(order);
    }

    @Override
    public void onOrderEnabled( ConditionalOrderItem order ) {
        OverlayHost h = this.host;
        if( h==null ) return;
        h.onOrderEnabled(order);
    }

    @Override
    public void onOrderTriggered( ConditionalOrderItem order ) {
        OverlayHost h = this.host;
        if( h==null ) return;
        h.onOrderTriggered(order);
    }

    @Override
    public void onOrderDisabled( ConditionalOrderItem order ) {
        OverlayHost h = this.host;
        {if(h==null) return;}
        h.onOrderDisabled(order);
    }

}
