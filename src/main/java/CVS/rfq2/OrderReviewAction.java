/*
 * Runs the review step for a prepared list of orders. It opens an OrderEntryPanel over the list's
 * view. Only if the user accepts does it replace the list contents with the confirmed orders and
 * submit them as one action through the order service session. The panel is disposed whether or
 * not it was accepted.
 */
package CVS.rfq2;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;
import CVS.action.Action2;

/**
 * Shows the order review dialog and submits the orders once they are accepted.
 */
class OrderReviewAction extends RunnableTask
{
    final ObjectList orderForm;
    final MessageView quoteContract;
    final Contract contract;
    final OrderEntryAPI orderService;

    OrderReviewAction(ObjectList orderForm, MessageView view, Contract contract, OrderEntryAPI orderService) {
        this.orderForm = orderForm;
        this.quoteContract = view;
        this.contract = contract;
        this.orderService = orderService;
    }

    @Override
    public void execute() {
        OrderEntryPanel confirm = new OrderEntryPanel(orderForm.getView());
        confirm.show(CVSApplication.getInstance().getActiveWindow2(), true);
        if(confirm.isAccepted()) {
            // Clearing before adding leaves the submitted list holding only what the panel
            // returned, not the original entries as well.
            orderForm.clear();
            orderForm.addAll(confirm.getOrders());

            Action2 action = OrderActionFactory.createAction(
                    orderForm.getView(),
                    new OrderEvent(quoteContract, "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ"),
                    null
            );

            orderService.getSession().submit(action, null);
        }
        confirm.dispose();
    }
}
