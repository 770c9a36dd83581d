/*
 * Callback for receiving the account an AccountStatusItem reports, possibly null.
 */
package CVS.orderentry.settings;

import CVS.orderentry2.AccountDescription;

public abstract interface AccountListener
{
  public abstract void accountChanged(AccountDescription account);
}
