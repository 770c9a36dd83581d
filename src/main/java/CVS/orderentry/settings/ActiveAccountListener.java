package CVS.orderentry.settings;

import CVS.trading.orderentry.accounts.AccountDescription;

/**
 * Called with the new active account, which may be null.
 */
public abstract interface ActiveAccountListener
{
  public abstract void activeAccountChanged(AccountDescription account);
}
