/*
 * Callbacks for the replace path, which placeOrderWithSide hands to InteractiveReplaceOperation.
 * Each one carries the current order next to the new entry and reports cancellation, execution, a
 * completed replacement with its info, or a ContingencyException.
 */
package CVS.contingency2;

import CVS.contingency.ContingencyException;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MultiLegOrder;

public interface PositionListener extends LifecycleListener
{
    void onCanceled( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry );

    void onExecuting( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry );

    void onReplaced( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry, OrderReplacedInfo orderInfo );

    void onException( String context, AccountDescription sourceAccount, CVSOrder curOrder, MultiLegOrder orderEntry, ContingencyException ex );
}
