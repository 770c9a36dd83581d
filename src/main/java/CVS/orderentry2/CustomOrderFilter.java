/*
 * A task that sends one order update to the open contingencies for the order's contract, held by
 * the contingencies manager reached through the contract settings. It makes two passes over the
 * same list, skipping null, deleted and filled contingencies: the first passes on entry-type
 * contingencies and the second exit or OCO ones, each through the contingency journal's
 * dispatchOrderUpdate. A contingency whose type is neither kind gets nothing.
 */
package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.dom.connection.CVSOrder;
import CVS.util.RunnableTask;

import java.util.Iterator;
import java.util.Objects;

class CustomOrderFilter extends RunnableTask
{
    final CVSOrder order;
    final ContractSettings settings;

    CustomOrderFilter(ContractSettings settings,
                      CVSOrder order)
    {
        this.order = order;
        this.settings = Objects.requireNonNull(settings);
    }

    @Override
    protected void execute()
    {
        Iterator contingencies = settings.manager.contingencies.iterator();

        // entry contingencies first, exit and OCO contingencies afterwards
        while (contingencies.hasNext())
        {
            OrderContingency contingency = (OrderContingency) contingencies.next();
            if (contingency == null)
                continue;

            OrderState2 status = contingency.getStatus();
            // Deleted or filled contingencies are not sent updates.
            if (status == OrderState2.DELETED ||
                OrderState2.isFilled(status))
                continue;

            if (!OrderType.isEntry(contingency.getOrderInfo().getOrderType()))
                continue;
            if (!contingency.isForContract(order.getContract()))
                continue;

            settings.manager.contingencyJournal.dispatchOrderUpdate(contingency,
                                                         order);
        }
        // A new iterator is needed because the first pass has used up the previous one.
        contingencies = settings.manager.contingencies.iterator();

        while (contingencies.hasNext())
        {
            OrderContingency contingency = (OrderContingency) contingencies.next();
            if (contingency == null)
                continue;

            final OrderState2 status = contingency.getStatus();
            if (status == OrderState2.DELETED ||
                OrderState2.isFilled(status))
                continue;

            if (!OrderType.isExitOrOco(contingency.getOrderInfo().getOrderType()))
                continue;
            if (!contingency.isForContract(order.getContract()))
                continue;

            settings.manager.contingencyJournal.dispatchOrderUpdate(contingency,
                                                         order);
        }
    }
}
