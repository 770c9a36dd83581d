/*
 * Queued task that reruns its selector's fireEscape, which posts it when called on the event
 * thread.
 */
package CVS.orderentry.settings;

import CVS.util.RunnableTask;

import java.util.Objects;

class AccountSelectorRepopulator
  extends RunnableTask
{
  final AccountSelector owner;
  
  AccountSelectorRepopulator(AccountSelector selector)
  {
    Objects.requireNonNull(selector);owner = selector;
  }
  
  @Override
  protected void execute()
  {
    owner.fireEscape();
  }
}
