package CVS.enlt;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

/**
 * Shows, on the event thread, the warning that an account does not support eNLT orders.
 */
class UnsupportedAccountTask extends RunnableTask {
  final EnltOrderMonitor owner;
  final AccountDescription account;

  UnsupportedAccountTask(EnltOrderMonitor owner, AccountDescription account) {
    super();
    this.owner = owner;
    this.account = account;
  }

  @Override
  public void execute() {
    owner.warnUnsupportedAccount(account);
  }
}
