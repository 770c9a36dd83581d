/*
 * Same steps as the action task, but started by the handler's reset: reconnecting status,
 * connection reset, then a status refresh.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

class RetryCloseTask extends LargeOperation
{
  final ConnectionRetryHandler owner;

  RetryCloseTask(ConnectionRetryHandler owner)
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
    owner.closeConnection();
  }
  @Override
  public void complete()
  {
    owner.refreshState();
  }
}
