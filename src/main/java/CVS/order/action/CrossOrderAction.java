package CVS.order.action;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.dom.connection.CVSOrder;
import CVS.order.TradingMode;
import CVS.util.SwingUtils;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Crosses two orders at a fill price and quantity that the user can change in a dialog first.
 */
class CrossOrderAction extends OrderAction {

    CVSOrder firstOrder;

    CVSOrder secondOrder;

    double fillPrice;

    int crossQuantity;


    public CrossOrderAction(CVSOrder firstOrder, CVSOrder secondOrder, double fillPrice, int crossQuantity) {
        super("Cross");

        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
        this.fillPrice = fillPrice;
        this.crossQuantity = crossQuantity;
    }

    /**
     * Shows the cross dialog and, if the user approves, crosses the two orders
     * in the book of the first order's trading mode.
     */
    @Override
    public Object perform(ResultListener resultListener) {
        // result holder
        final CrossResult result = new CrossResult(CrossOrderAction.this);

        // show the dialog and let user modify order
        SwingUtils.invokeAndWait(new CrossOrderDialogTask(CrossOrderAction.this, result));

        // invokeAndWait has blocked until the dialog closed, so the result is complete here. A
        // rejected dialog reports code 2 and crosses nothing.
        if (!result.approved) {
            if (resultListener != null) {
                // send report
                resultListener.onResult(new ActionResult(CrossOrderAction.this, 2, 0.0F, null));
            }
            return null;
        }

        // perform the cross for the two orders
        TradingMode accountType = firstOrder.getAccount().getOrder();
        // The book is chosen by the first order's account type. With no book for that mode the
        // cross is skipped, and code 1 is still sent.
        Account book = OrderEntryAPI.getInstance().getBookForMode(accountType);
        if (book != null) {
            // perform the cross at specified price and quantities
            book.getOrdersManager().crossOrders(firstOrder, result.firstOrder, secondOrder, result.secondOrder, result.fillPrice, result.crossQuantity);
        }

        if (resultListener != null) {
            // send report
            resultListener.onResult(new ActionResult(CrossOrderAction.this, 1, 1.0F, null));
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(getName());

        buff.append("[");
        buff.append("actionNr= ");
        buff.append(getActionId());
        buff.append("; ");

        buff.append("firstOrder= ");
        // describe requires both orders to be non-null.
        buff.append(this.firstOrder.describe());
        buff.append("; ");

        buff.append("secondOrder= ");
        buff.append(this.secondOrder.describe());
        buff.append("; ");

        buff.append("fillPrice= ");
        // Shows the constructor values, not the ones changed in the dialog.
        buff.append(fillPrice);
        buff.append("; ");

        buff.append("crossQuantity= ");
        buff.append(crossQuantity);
        buff.append("; ");
        buff.append("]");

        return buff.toString();
    }
}
