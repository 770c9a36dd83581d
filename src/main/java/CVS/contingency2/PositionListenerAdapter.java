/*
 * Implements every PositionListener callback as an empty method, so a listener for the replace
 * path can override only the events it cares about. Callbacks it does not override, including
 * onLifecycleEvent, do nothing when fired.
 */
package CVS.contingency2;

import CVS.contingency.ContingencyException;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MultiLegOrder;

public class PositionListenerAdapter implements PositionListener
{
    @Override
    public void onCanceled( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry )
    {
    }

    @Override
    public void onExecuting( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry )
    {
    }

    @Override
    public void onReplaced( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry, OrderReplacedInfo orderInfo )
    {
    }

    @Override
    public void onException( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry, ContingencyException ex )
    {
    }

    @Override
    public void onLifecycleEvent() { }
}
