/*
 * Started by the handler's Reconnect command: shows the reconnecting status, clears any pending
 * login and resets the source, then refreshes the shown status.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

class ActionRetryTask extends LargeOperation
{
  final ReconnectActionHandler owner;

  ActionRetryTask(ReconnectActionHandler owner)
  {
    super();
    this.owner = owner;
  }
  @Override
  public void prepare()
  {
    owner.onReconnecting();
  }
  @Override
  public void doWork()
  {
    owner.releaseConnection();
  }
  @Override
  public void complete()
  {
    owner.refreshState();
  }
}
