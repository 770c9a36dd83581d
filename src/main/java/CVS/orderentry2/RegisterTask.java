/*
 * Loads one account into the owner's order cache unless the owner is released; unlike its sibling
 * tasks it fires no LOADING_DATA events and catches no errors itself.
 */
package CVS.orderentry2;

import CVS.util.RunnableTask;

import java.util.Objects;

class RegisterTask extends RunnableTask {
  final AccountDescription account;
  final Account owner;
RegisterTask(Account aOwner, AccountDescription anAccount) {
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
  owner.orderCache.load(account);
  }
}
