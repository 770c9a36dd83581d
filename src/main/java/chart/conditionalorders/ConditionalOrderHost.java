package chart.conditionalorders;

import CVS.collections.ObjectListView;
import CVS.chart.SeriesDescriptor;

import java.awt.Component;

/**
 * Conditional orders host interface. This interface should be implemented
 * by the object capable to display and process conditional orders.
 */
public interface ConditionalOrderHost
{

    /**
     * Get the component used to display this conditional order host.
     */
    public Component getComponent();

    /**
     * Get instrument or symbol descriptor attached to the conditional order
     * host.
     */
    public SeriesDescriptor getInstrument();

    /**
     * Get the current panel known to this conditional orders host.
     */
    public ObjectListView getCurrentPanel();

    /**
     * Refresh the host after its list of orders was updated.
     */
    public void refresh();

    /**
     * Notify host of the conditional order item to be edited.
     *
     * @param  item
     * Conditional order item to update on the panel.
     */
    public void notifyEdit( ConditionalOrderItem item );

    /**
     * Notify host of the conditional order item to be removed.
     *
     * @param  item
     * Conditional order item to remove.
     */
    public void notifyRemove( ConditionalOrderItem item );
}
