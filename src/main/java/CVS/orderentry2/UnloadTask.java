/*
 * Removes one account from the owner's order cache between LOADING_DATA events that carry that
 * account. It does nothing once the owner is released, and a failing removal is reported while the
 * closing event still fires.
 */
package CVS.orderentry2;

import CVS.events.EventType;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class UnloadTask extends RunnableTask {
  final AccountDescription account;
  final Account owner;
UnloadTask(Account aOwner, AccountDescription anAccount) {
  super();
  account = anAccount;
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
    protected void execute() {
  if (owner.isReleased()) {
    return;
  }
  owner.dispatcher.fireActionEnded(EventType.LOADING_DATA, account);
  try {
    owner.orderCache.removeAccount(account);
  } catch (Throwable e) {
    ErrorReporter.report(e, getClass());
  }
  owner.dispatcher.fireActionStarted(EventType.LOADING_DATA, account);
  }
}
