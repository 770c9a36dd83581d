/*
 * Shows the order review dialog on top of the active window for the orders already held in the
 * shared result. It then overwrites that result with whether the review was accepted and the
 * orders the dialog returns.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.orderentry3.OrderReviewDialog;
import CVS.util.RunnableTask;

class RolloverSubmitTask extends RunnableTask
{
    final RolloverResult result;
    
    RolloverSubmitTask(RolloverResult result)
    {
        this.result = result;
    }
    
    @Override
    protected void execute()
    {
        OrderReviewDialog dlgReview = new OrderReviewDialog(result.positions);
        dlgReview.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
        
        result.success = dlgReview.isAccepted();
        result.positions = dlgReview.getOrders();
    }
}
