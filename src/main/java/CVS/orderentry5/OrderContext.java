/*
 * Interface for the parts of an order ticket that other code reads: its order, account panel,
 * contract and status message panel, plus a per-account trading check.
 */
package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;
import CVS.order.cxlr.StatusMessagePanel;

public interface OrderContext {

    MultiLegOrder getOrder();

    AccountDescription getPanel();

    Contract getContract();

    StatusMessagePanel getOrderInfo();

    boolean canTrade(String accountId);
}
