package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chartmonitor.ChartPeriod;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.chart.AbstractChart;
import CVS.chart.ContractResolver;
import CVS.chart.SeriesDescriptor;
import CVS.conditionalorders.ConditionalOrder;
import CVS.conditionalorders.ConditionalOrderDialog;
import CVS.conditionalorders.ConditionalOrdersManager;
import CVS.conditionalorders.OrderListener;
import CVS.conditionalorders.StringCallback;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;

/**
 * Conditional orders manager class. This class is used as facade object
 * to expose conditional orders for individual chart panels.
 */
public class ConditionalOrderManager extends LifecycleObject
{

    /**
     * Conditional orders host.
     */
    private ConditionalOrderHost host;

    /**
     * Conditional orders listener registered in the conditional orders manager.
     */
    private ChartHost orderListener;

    /**
     * List of conditional order items for this manager.
     */
    private ObjectList orders;

    /**
     * Order triggering listener.
     */
    private ConditionalOrderListener triggerListener;

    /**
     * Create new conditional orders manager for given host. This constructor
     * creates {@link #orderListener} object and registers it in the
     * conditional orders manager.
     *
     * @param  owner
     *         Owning host for the conditional orders manager.
     */
    public ConditionalOrderManager( ConditionalOrderHost owner )
    {
        // Save owning host
        host = owner;

        // Create list to hold orders
        orders = new ObjectList( 1 );

        // Create new conditional order listener object to receive updates
        // from the conditional orders engine
        orderListener = new ChartHost( this );

        // Register this order listener to conditional orders manager
        ConditionalOrdersManager.getInstance().addListener(
                (StringCallback)orderListener );

        // The same ChartHost object is registered under two callback types. release() removes it
        // from both.
        ConditionalOrdersManager.getInstance().addListener(
                (OrderListener)orderListener );

        // Also register the listener that refreshes the list of orders
        triggerListener = new ConditionalOrderListener( this );

        // Engine notifications through this listener rebuild the item list via
        // onConditionsChanged().
        ConditionalOrdersManager.getInstance().addListener(
                triggerListener );
    }

    /**
     * Release all resources taken by this manager. This method makes sure
     * that underlying conditional orders engine listeners are unregistered
     * to avoid leaks.
     */
    @Override
    public void release()
    {
        // A second release returns here, so the listeners are removed and the items released only
        // once.
        if ( isReleased2() ) {
            return;
        }

        // Check for manager still available
        if ( ConditionalOrdersManager.getInstance() != null ) {
            // Unregister listener from conditional orders manager
            ConditionalOrdersManager.getInstance().removeListener(
                    (OrderListener)orderListener );

            // This unregistration is skipped when the engine instance is already gone. The
            // references below are dropped either way.
            ConditionalOrdersManager.getInstance().removeListener(
                    (StringCallback)orderListener );

            // Also remove order synchronization callback from manager
            ConditionalOrdersManager.getInstance().removeListener(
                    triggerListener );
        }

        orderListener = null;

        // Now make sure that order items are disposed
        orders.release();

        // Clear host reference
        host = null;

        super.release();
    }

    /**
     * Get list with order items for the current host.
     */
    public ObjectListView getOrderView()
    {
        return orders.getView();
    }

    /**
     * Add new conditional order for specified owning chart instrument.
     */
    public void addOrder()
    {
        SeriesDescriptor descriptor = host.getInstrument();

        // Obtain the valid contract first
        Contract contract = ContractResolver.getInstance().getContinuationContract( descriptor );

        // Cancel opening new dialog if contract isn't valid
        if ( contract == null ) {
            // No contract means no dialog and no change.
            return;
        }

        // Create new conditional orders dialog for this chart and given symbol
        ConditionalOrderDialog dialog = new ConditionalOrderDialog(
                descriptor.getPriceCode(),
                descriptor.getShortName(),
                host.getCurrentPanel(), contract );

        // Get the chart period if descriptor's instrument is specified
        ChartPeriod period = null;

        if ( descriptor.getInstrument() != null ) {
            // period is only set when the instrument is non-null, so the getInstrument() call
            // guarded by period below cannot see null.
            period = ChartPeriod.fromKeyword( descriptor.getInstrument().getType() );
        }

        // Show conditional orders dialog in popup mode
        dialog.showPopupFlags( host.getComponent(), true );

        // Now check if the dialog was confirmed
        if ( dialog.isConfirmed() ) {
            // Add new order to conditional orders manager
            ConditionalOrder order = dialog.getCondOrder();

            // Sanity check
            if ( order != null ) {
                // Set chart period in conditional order if available
                if ( period != null ) {
                    // The order is configured before submission, so the task adds it fully set up.
                    order.setChartResolution( period.getCode(), descriptor.getInstrument().getRange() );
                }

                // Set descriptor for order
                order.setDescriptor( descriptor );

                // Add new conditional order using async task
                ContextRegistry.getOrCreateInstance().
                        getContext( "CHART_CONDITIONAL_ORDERS" ).submit( new AddOrderTask( this, order ) );
            }
        }

        // Finally release dialog resources
        dialog.destroy();
    }

    /**
     * Edit existing conditional order for specified owning chart instrument.
     *
     * @param  item
     * Conditional order item to edit.
     */
    public void editOrder( ConditionalOrderItem item )
    {
        SeriesDescriptor descriptor = host.getInstrument();

        // Obtain the valid contract first
        Contract contract = ContractResolver.getInstance().getContinuationContract( descriptor );

        // Cancel opening new dialog if contract isn't valid
        if ( contract == null ) {
            return;
        }

        // Disable source conditional order to avoid triggering
        ConditionalOrder oldOrder = item.getOrder();
        boolean wasEnabled = oldOrder.isEnabled();

        // The edited order cannot trigger while the dialog is open. Every path below restores
        // wasEnabled, except a confirmed dialog that returns no order, which leaves the old order
        // disabled.
        oldOrder.setEnabled( false );

        // Create new conditional orders dialog for this chart and given symbol
        ConditionalOrderDialog dialog = new ConditionalOrderDialog(
                descriptor.getPriceCode(),
                descriptor.getShortName(),
                host.getCurrentPanel(),
                oldOrder,
                contract );

        // Get the chart period if descriptor's instrument is specified
        ChartPeriod period = null;

        if ( descriptor.getInstrument() != null ) {
            period = ChartPeriod.fromKeyword( descriptor.getInstrument().getType() );
        }

        // Object for new order creation
        ConditionalOrder newOrder = null;

        // Show conditional orders dialog in popup mode
        dialog.showPopupFlags( host.getComponent(), true );

        // Now check if the dialog was confirmed
        if ( dialog.isConfirmed() ) {
            // Replace order in conditional orders manager
            newOrder = dialog.getCondOrder();

            // Sanity check
            if ( newOrder != null ) {
                // Set chart period in conditional order if available
                if ( period != null ) {
                    // The replacement gets the same period and descriptor setup as a newly added
                    // order.
                    newOrder.setChartResolution( period.getCode(), descriptor.getInstrument().getRange() );
                }

                // Set descriptor for order
                newOrder.setDescriptor( descriptor );

                // Replace old conditional order using async task
                ContextRegistry.getOrCreateInstance().
                        getContext( "CHART_CONDITIONAL_ORDERS" ).submit(
                        new ReplaceOrderTask( this, oldOrder, newOrder ) );

                // And restore enabled state for newly created conditional order
                newOrder.setEnabled( wasEnabled );
            }
        }
        else {
            // Conditional order wasn't change by user and we must restore
            // its initial activity flags
            oldOrder.setEnabled( wasEnabled );
        }

        // Finally release dialog resources
        dialog.destroy();
    }

    /**
     * Remove existing conditional order for specified owning chart instrument.
     *
     * @param  item
     * Conditional order item to remove.
     */
    public void removeOrder( ConditionalOrderItem item )
    {
        // The order is read from the item now. The task acts on that object even if the item is
        // released before the task runs.
        ContextRegistry.getOrCreateInstance().
                getContext( "CHART_CONDITIONAL_ORDERS" ).submit( new RemoveOrderTask( this, item.getOrder() ) );
    }

    /**
     * Enable processing conditional order's conditions for owning chart.
     *
     * @param  item
     * Conditional order item to enable.
     */
    public void enableOrder( ConditionalOrderItem item )
    {
        // The task runs later on the CHART_CONDITIONAL_ORDERS context, not on the caller's thread.
        ContextRegistry.getOrCreateInstance().
                getContext( "CHART_CONDITIONAL_ORDERS" ).submit( new EnableOrderTask( this, item.getOrder() ) );
    }

    /**
     * Disable processing conditional order's conditions for owning chart.
     *
     * @param  item
     * Conditional order item to disable.
     */
    public void disableOrder( ConditionalOrderItem item )
    {
        ContextRegistry.getOrCreateInstance().
                getContext( "CHART_CONDITIONAL_ORDERS" ).submit( new DisableOrderTask( this, item.getOrder() ) );
    }

    /**
     * Consume trigger state for conditional order.
     *
     * @param  item
     * Conditional order item to consume trigger for.
     */
    public void consumeTrigger( ConditionalOrderItem item )
    {
        // Consuming the trigger goes through the engine, unlike enable and disable, which act on
        // the order directly.
        ContextRegistry.getOrCreateInstance().
                getContext( "CHART_CONDITIONAL_ORDERS" ).submit(
                new ConsumeTriggerTask( this, item.getOrder() ) );
    }

    /**
     * Process chart refresh to update conditional orders for the
     * refreshed instrument.
     *
     * @param  refresher
     *         Chart refresher object.
     */
    public void onChartRefresh( AbstractChart refresher )
    {
        if ( refresher == null ) {
            // A null refresher is ignored.
            return;
        }

        // Extract refresher symbol and update symbol's orders
        refreshOrders( refresher.getSymbolInfo().getShortName() );
    }

    /**
     * Method creates and updates set of conditional order items for the
     * host's instrument.
     *
     * @param  descriptor
     *         Symbol name to update conditional orders for.
     */
    void refreshOrders( String descriptor )
    {
        try {
            // Check for non-null descriptor
            SeriesDescriptor desc = host.getInstrument();

            if ( desc == null ) {
                return;
            }

            // Check for same symbol for this set owner
            if ( !desc.getShortName().equals( descriptor ) ) {
                // Refreshes for other symbols are ignored. Only the host's own short name rebuilds
                // the list.
                return;
            }

            // Check for conditional orders manager availability
            if ( ConditionalOrdersManager.getInstance() == null ) {
                return;
            }

            // Old items are released before clearing, so any item reference still held elsewhere
            // returns a null order and reports IDLE.
            synchronized ( orders ) {
                // Release any previous items to avoid leaks
                for ( int i = 0; i < orders.size(); i++ ) {
                    ((ConditionalOrderItem)orders.get( i )).release();
                }

                orders.clear();

                // Get list of conditional orders for given description
                ObjectList list = ConditionalOrdersManager.getInstance().getOrdersForDescription(
                        descriptor );

                // Now copy all conditional orders to set
                if ( list != null ) {
                    // Items are rebuilt on every refresh, one new item per engine order, in the
                    // engine's list order.
                    for ( int i = 0; i < list.size(); i++ ) {
                        ConditionalOrder order = (ConditionalOrder)list.get( i );

                        // Create new conditional order item for order
                        ConditionalOrderItem item = new ConditionalOrderItem( order );

                        // Add this item to list
                        orders.add( item );
                    }
                }
            }

            // Now refresh the owning host
            host.refresh();

        }
        catch ( Throwable ex ) {
            // On failure the host is not refreshed, and the list may be left partly rebuilt.
            ErrorReporter.report(
                    ex,
                    this.getClass(),
                    "update conditional orders set for " + descriptor );
        }
    }

    /**
     * Find matching item to edit for specified order and notify host
     * to edit this item.
     *
     * @param  order
     * Order referred by this manager to edit.
     */
    void editOrderFor( ConditionalOrder order )
    {
        // Find matching item for order
        ConditionalOrderItem matching = null;

        for ( int i = 0; i < orders.size(); i++ ) {
            ConditionalOrderItem item = (ConditionalOrderItem)orders.get( i );

            // Check for matching order
            if ( item.getOrder() == order ) {
                matching = item;
                break;
            }
        }

        // Sanity check
        if ( matching == null ) {
            return;
        }

        // Send matching item to host
        host.notifyEdit( matching );
    }

    /**
     * Find matching item to remove for specified order and notify host
     * to remove this item.
     *
     * @param  order
     * Order referred by this manager to remove.
     */
    void removeOrderFor( ConditionalOrder order )
    {
        // Find matching item for order
        ConditionalOrderItem matching = null;

        for ( int i = 0; i < orders.size(); i++ ) {
            ConditionalOrderItem item = (ConditionalOrderItem)orders.get( i );

            // Check for matching order
            if ( item.getOrder() == order ) {
                matching = item;
                break;
            }
        }

        // Sanity check
        if ( matching == null ) {
            return;
        }

        // Send matching item to host
        host.notifyRemove( matching );
    }

    /**
     * Process conditions changes callback from conditional orders manager.
     *
     * @param  mode
     *         New trading mode.
     *
     * @param  state
     *         New order connection state.
     */
    final void onConditionsChanged( TradingMode mode, ConnectionState state )
    {
        // Check for null instrument
        if ( host.getInstrument() != null ) {
            // The mode and state are not used. Any condition change rebuilds the list for the
            // host's current symbol.
            refreshOrders( host.getInstrument().getShortName() );
        }
    }

}
