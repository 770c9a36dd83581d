package CVS.orderentry.settings;

import CVS.trading.orderentry.accounts.AccountDescription;

/**
 * Notified with the status item's selected account, which may be null.
 */
public abstract interface AccountListener
{
  public abstract void accountChanged(AccountDescription account);
}
