/*
 * Failure result for an order entry that could not be built. It keeps the account, side, quantity,
 * contract and price, and repeats each value's string form in its message.
 */
package CVS.marketmaker.orders;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.marketmaking.schedule.FailureResult;

public class EntryCreationException extends FailureResult {
  private AccountDescription account;
  private Side side;
  private int quantity;
  private Contract contract;
  private double limitPrice;

  public EntryCreationException(AccountDescription account, Side side, int quantity, Contract contract, double limitPrice) {
    // createEntry also builds this when no account is connected, so the account part of the
    // message can read null.
    super("Entry could not be created (" + account + ", " + side + ", " + quantity + ", " + contract + ", " + limitPrice + ")");
    this.account = account;
    this.side = side;
    this.quantity = quantity;
    this.contract = contract;
    this.limitPrice = limitPrice;
  }
}
