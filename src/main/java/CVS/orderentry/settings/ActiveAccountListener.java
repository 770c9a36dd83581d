/*
 * Callback for a monitor's newly resolved active account, which may be null.
 */
package CVS.orderentry.settings;

import CVS.orderentry2.AccountDescription;

public abstract interface ActiveAccountListener
{
  public abstract void activeAccountChanged(AccountDescription account);
}
