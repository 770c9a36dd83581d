/*
 * Shows a warning popup on the application's active window saying that the template's exit type
 * cannot be attached to the given order. The message names the exit type and ends with the order's
 * auto-prefixed status description; the OrdersManager argument is only checked for null and is not
 * kept.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contingency3.ContingencyTemplate2;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.RunnableTask;

import java.util.Objects;

class ContingencyWarningTask extends RunnableTask
{
    final ContingencyTemplate2 template;
    final CVSOrder order;

    ContingencyWarningTask(OrdersManager orders,
                           ContingencyTemplate2 template,
                           CVSOrder source)
    {
        this.template = template;
        this.order = source;

        Objects.requireNonNull(orders);
    }

    @Override
    protected void execute()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("You are not allowed to attach ");
        buf.append(template.getExitType().getDescription());
        buf.append(" for this order:\n");
        buf.append(OrderStatusHelper.describeOrderAutoPrefixed(order,
                                                               true));

        new MessageWindow(buf.toString(),
                          true, MessageWindow.warningLevel).
                showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                     "Warning - Contingency Template", true);
    }

}
