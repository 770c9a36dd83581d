/*
 * Loads one account into the owner's order cache between LOADING_DATA events that carry that
 * account. Unlike the sibling tasks, it runs without checking whether the owner is released.
 */
package CVS.orderentry2;

import CVS.events.EventType;
import CVS.order.ConnectorType;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class LoadTask extends RunnableTask {
  final AccountDescription account;
  final ConnectorType connectorType;
  final Account owner;
LoadTask(Account aOwner, AccountDescription anAccount, ConnectorType aConnType) {
  super();
  account = anAccount;
  connectorType = aConnType;
  Objects.requireNonNull(aOwner);
  owner = aOwner;
  }
@Override
    protected void execute() {
  owner.dispatcher.fireActionEnded(EventType.LOADING_DATA, account);
  try {
    // ADAPTER connectors reload from the adapter cache; any other type, including null, refreshes
    // from the server.
    if (connectorType == ConnectorType.ADAPTER) {
      owner.orderCache.reloadAccount(account);
    } else {
      owner.orderCache.refreshAccount(account);
    }
  } catch (Throwable e) {
    ErrorReporter.report(e, getClass());
  }
  owner.dispatcher.fireActionStarted(EventType.LOADING_DATA, account);
  }
}
