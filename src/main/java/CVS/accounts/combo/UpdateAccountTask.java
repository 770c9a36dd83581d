/*
 * Carries an account to a SpecialInstructionsField so that updateAccount reruns with it when this
 * task executes.
 */
package CVS.accounts.combo;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

class UpdateAccountTask
  extends RunnableTask
{
  final AccountDescription account;
  final SpecialInstructionsField owner;
  
  UpdateAccountTask(SpecialInstructionsField owner, AccountDescription account)
  {
    this.account = account;
    this.owner = owner;
  }
  
  @Override
  public void execute()
  {
    this.owner.updateAccount(this.account);
  }
}
