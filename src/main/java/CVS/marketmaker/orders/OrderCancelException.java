package CVS.marketmaker.orders;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.FailureResult;

public class OrderCancelException extends FailureResult {
  private AccountDescription account;
  private CVSOrder order;

  /**
   * order is dereferenced for the message, so it must be non-null.
   */
  public OrderCancelException(AccountDescription account, CVSOrder order) {
    super("Order " + order.getThisOrderId() + " could not be canceled");
    this.account = account;
    this.order = order;
  }
}
