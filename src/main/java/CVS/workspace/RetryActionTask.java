/*
 * Started by any handler action event: shows the reconnecting status, then closeConnection resets
 * the profile and data sources, then refreshes status.
 */
package CVS.workspace;

import CVS.util.LargeOperation;

class RetryActionTask extends LargeOperation
{
  final ConnectionRetryHandler owner;

  RetryActionTask(ConnectionRetryHandler owner)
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
