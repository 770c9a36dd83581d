/*
 * Receives a selector's account selections and a notice after each refill.
 */
package CVS.orderentry.settings;

import CVS.orderentry2.AccountDescription;

public abstract interface AccountSelectorListener
{
  public abstract void accountChanged(AccountDescription account);
  
  public abstract void beginUpdate();
}
