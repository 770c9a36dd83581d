/*
 * Callbacks that report each stage of an interactive order placement: canceled or superseded,
 * executing, executed with its placement info, or failed with a ContingencyException. Each
 * callback receives the request's context, account and entry.
 */
package CVS.contingency2;

import CVS.contingency.ContingencyException;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;

public interface OrderListener extends LifecycleListener
{
    void onCanceled( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry );

    void onExecuting( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry );

    void onExecuted( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, OrderPlacedInfo orderInfo );

    void onException( String context, AccountDescription sourceAccount, MultiLegOrder orderEntry, ContingencyException ex );
}
