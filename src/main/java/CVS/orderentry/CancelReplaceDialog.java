/*
 * Lets the user pick pending orders for cancel/replace and keeps their enabled state current as
 * order updates arrive. onInit registers an OrderUpdateListener with OrderEntryAPI, which passes
 * order updates on to updateOrderStatus, and dispose unregisters it. Validation runs only after
 * setValidating(true); refreshLayout re-runs it with no updated order.
 */
package CVS.orderentry;

import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;
import CVS.util.SwingUtils2;

import java.awt.Color;

/**
 * Chooser of the orders to cancel/replace within the order ticket.
 */
public class CancelReplaceDialog extends ItemsChooser {

    private boolean validating;
    private OrderUpdateListener listener;

    public CancelReplaceDialog(String title, boolean newWindow) {
        // Starts with an empty order list of capacity 0.
        this(title, new ObjectList(0).getView(), newWindow);
    }

    public CancelReplaceDialog(String title, ObjectListView pendingOrders, boolean newWindow) {
        super(title, pendingOrders, newWindow);
    }

    @Override
    protected void onInit() {
        // Created here rather than in a constructor; dispose removes this same instance.
        listener = new OrderUpdateListener(this);
        OrderEntryAPI.getInstance().addListener(listener);
    }

    @Override
    public void dispose() {

        // When canClose() returns true, both the listener removal and super.dispose() are skipped.
        if (canClose()) {
            return;
        }

        OrderEntryAPI.getInstance().removeListener(listener);
        
        super.dispose();
    }

    public CVSOrder getOrder() {
        return (CVSOrder) getSelectedItem();
    }
    
    public ObjectListView getContracts() {
        return getSelectedItems();
    }

    @Override
    protected String labelFor(Object obj) {
        // Each item is cast to CVSOrder, so the chooser's items must be orders.
        return describeOrder((CVSOrder) obj);
    }

    protected String describeOrder(CVSOrder order) {
        return OrderStatusHelper.describeOrderWithExtras(order, false);
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    @Override
    protected void refreshLayout() {
        updateOrderStatus(null);
    }

    /**
     * Stored orders are matched to updatedOrder by key; a null updatedOrder matches none. FILLED
     * and PENDING_ACCEPT items are disabled, all other states enabled. E.g. one FILLED and one
     * PARTIALLY_FILLED item: the first is disabled, the fill warning wins over the partial-fill
     * one, and Ok stays enabled.
     */
    void updateOrderStatus(CVSOrder updatedOrder) {

        if (!validating) {
            return;
        }

        boolean anyValid = false;
        boolean filledOrderIncluded = false;
        boolean pfOrderIncluded = false;
        boolean pendingAcceptOrderIncluded = false;
        
        for (int j = 0; j < items.size(); j++) {
            ChooserItem item = (ChooserItem) items.get(j);
            boolean itemEnabled = true;
            CVSOrder order = (CVSOrder) item.getItem();
            boolean updatedItem = updatedOrder != null && SwingUtils2.equalsNullSafe(updatedOrder.getKey(), order.getKey());
            CVSOrder displayedOrder = (updatedItem ? updatedOrder : order);

            if (updatedItem) {
                // Copying into the stored order keeps the new state for later passes, such as
                // refreshLayout with null.
                order.copyFromOrder(displayedOrder);
            }

            // check order status
            if (displayedOrder.getState() == OrderStatus.FILLED) {
                filledOrderIncluded = true;
                itemEnabled = false;
            } else if (displayedOrder.getState() == OrderStatus.PARTIALLY_FILLED) {
                pfOrderIncluded = true;
                itemEnabled = true;
            } else if (displayedOrder.getState() == OrderStatus.PENDING_ACCEPT) {
                pendingAcceptOrderIncluded = true;
                itemEnabled = false;
            } else {
                itemEnabled = true;
            }
            
            if (itemEnabled) {
                anyValid = true;
            }

            item.setEnabledState(itemEnabled);
        }

        // Warnings rank pending accept, then filled, then partial fill; an empty message clears
        // the panel.
        if (pendingAcceptOrderIncluded) {
            statusMessagePanel.showStyledMessage("WARNING: Orders with status of Pending Accept cannot be cancel/replaced.\nYou can straight cancel the order or call your broker or help desk.", 
                    Color.RED, true);
        } else if (filledOrderIncluded) {
            statusMessagePanel.showStyledMessage("WARNING: This order was just filled!", Color.RED, true);
        } else if (pfOrderIncluded) {
            statusMessagePanel.showStyledMessage("WARNING: Order quantity was changed by partial fill!", Color.RED, true);
        } else {
            statusMessagePanel.showStyledMessage("", Color.RED, true);
        }

        // An empty list leaves anyValid false, so Ok is disabled.
        if (anyValid) {
            buttonPanel.enableControl("Ok");
        } else {
            buttonPanel.disableControl("Ok");
        }
    }
}
