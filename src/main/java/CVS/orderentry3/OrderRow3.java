/*
 * Extends the replace info with the row's ticket panel and edit button. Every original-order
 * change is written through to the info the row was built from, so that object sees the same
 * original order. isActive reads the enabled flags that the dialog's applyUpdate sets on the panel
 * and the button.
 */
package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.ReplaceOrderInfo;

import java.util.Objects;

class OrderRow3 extends ReplaceOrderInfo {
    /** The order info this row was created from. */
    private ReplaceOrderInfo order;
    private EntryPreviewPanel ticketPanel;
    private EditButton2 editButton;

    public OrderRow3 (OrderReviewDialog dialog, ReplaceOrderInfo orderInfo) {
        super(orderInfo.getOriginalOrder(), orderInfo.getOldOrder(), orderInfo.getNewOrder(), orderInfo.getAccount());
        Objects.requireNonNull(dialog);
        order = orderInfo;
    }

    @Override
    public String toString () {
        return getNewOrder().toString();
    }

    public void setTicketPanel (EntryPreviewPanel panel) {
        ticketPanel = panel;
    }

    public EntryPreviewPanel getTicketPanel () {
        return ticketPanel;
    }

    public void setEditButton (EditButton2 button) {
        editButton = button;
    }

    public EditButton2 getEditButton () {
        return editButton;
    }

    /**
     * Update the original order of this row and of the order info it was created from.
     */
    @Override
    public void setOriginalOrder (CVSOrder originalOrder) {
        super.setOriginalOrder(originalOrder);
        order.setOriginalOrder(originalOrder);
    }

    /**
     * Both the edit button and the ticket panel must be assigned before this is called; a row
     * counts as active only when both are enabled.
     */
    public boolean isActive () {
        return editButton.isEnabled() && ticketPanel.isEnabled();
    }

}
