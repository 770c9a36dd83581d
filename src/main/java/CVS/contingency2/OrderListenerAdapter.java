/*
 * Implements every OrderListener callback as an empty method. A caller such as a review callback
 * can then override only the events it needs, and any event it ignores is simply dropped without
 * effect.
 */
package CVS.contingency2;

import CVS.contingency.ContingencyException;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;

public class OrderListenerAdapter implements OrderListener
{
    @Override
    public void onCanceled( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry )
    {
    }

    @Override
    public void onExecuting( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry )
    {
    }

    @Override
    public void onExecuted( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, OrderPlacedInfo orderInfo )
    {
    }

    @Override
    public void onException( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, ContingencyException ex )
    {
    }

    @Override
    public void onLifecycleEvent()
    {
    }
}
