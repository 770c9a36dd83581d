/*
 * Queued task through which AccountStatusItem.beginUpdate reruns itself when first called off the
 * event thread.
 */
package CVS.orderentry.settings;

import CVS.util.RunnableTask;

import java.util.Objects;

class AccountStatusItemRefresher
  extends RunnableTask
{
  final AccountStatusItem owner;
  
  AccountStatusItemRefresher(AccountStatusItem item)
  {
    Objects.requireNonNull(item);owner = item;
  }
  
  @Override
  protected void execute()
  {
    owner.beginUpdate();
  }
}
