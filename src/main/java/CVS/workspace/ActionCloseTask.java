/*
 * Started by the handler's reset: shows the reconnecting status, clears any pending login and
 * resets the source, then refreshes the status.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

class ActionCloseTask extends LargeOperation
{
  final ReconnectActionHandler owner;

  ActionCloseTask(ReconnectActionHandler owner)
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
