/*
 * Shows the reconnecting status, waits while the handler's profile stays ready and undisposed,
 * then refreshes status once waiting ends.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

class RetryWaitTask extends LargeOperation
{
  final ConnectionRetryHandler owner;

  RetryWaitTask(ConnectionRetryHandler owner)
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
    owner.waitForConnecting();
  }
  @Override
  public void complete()
  {
    owner.refreshState();
  }
}
