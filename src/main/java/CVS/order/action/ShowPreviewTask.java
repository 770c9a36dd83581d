package CVS.order.action;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry.OrderPreviewPanel;
import CVS.orderentry2.AccountDescription;
import CVS.util.EventReporter;
import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Shows the preview for a single order and copies the user's choices into the shared
 * PendingAction.
 */
class ShowPreviewTask extends RunnableTask {
    
    final AccountDescription account;

    final MultiLegOrder order;

    final boolean allowChanges;
    
    final boolean forceReview;

    final Component component;

    final PendingAction pending;

    /** The place order action this preview belongs to. */
    final PlaceOrderAction action;
    
    /**
     * @param action the place order action this preview belongs to.
     * @param account account to be used on the order preview.
     * @param order the order to be reviewed
     * @param allowChanges true if account can be selected from combo
     * @param forceReview a true value forces an order review preview to open even if orderReview option indicates no review preview
     * @param component parent component for the preview
     * @param pending Model used to establish what model and account to use and whether or not to cancel.
     */
    ShowPreviewTask(PlaceOrderAction action,
                           AccountDescription account,
                           MultiLegOrder order,
                           boolean allowChanges,
                           boolean forceReview,
                           Component component,
                           PendingAction pending) {
        this.account = account;
        this.order = order;
        this.allowChanges = allowChanges;
        this.forceReview = forceReview;        
        this.component = component;
        this.pending = pending;
        this.action = action;
    }
    
    /**
     * Open a Preview panel for a single order, we will update any preview relative information into the pending object.
     */
    @Override
    public void execute() {
        // These are flags combined by OR. 1 is always set, 2 is added for allowChanges and 4 for
        // forceReview, so both true gives 7 and both false gives 1.
        OrderPreviewPanel message = new OrderPreviewPanel(
            account, order,
            1 |
            (allowChanges? 2 : 0) |
            (forceReview? 4 : 0),
            action.eventSource);
        
        // The timestamp and action id let this log line be matched with the action's other events.
        EventReporter.report("Calling CVSPlaceOrderPreview::show() at "+System.currentTimeMillis()+" actionNr="+action.getActionId(), OrderPreviewPanel.class);
        message.showPopupOnTop(component, true);
        
        // pending is updated only when the preview is enabled. Otherwise it keeps the values it
        // already held.
        if (message.isPreviewEnabled()) {
            // This is modal dialog - hence we need to save some state
            pending.order = message.getModel();
            pending.ticket = message.getPreviewAccount();
            pending.result = message.getPreviewModel();
        }
        
        message.dispose();
    }
    
}
