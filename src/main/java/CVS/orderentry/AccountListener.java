/*
 * Reacts to per-account notifications and account-list changes by queueing a ReloadTask, which
 * refreshes the editor's marker and colors. A list change also drops the editor's cached text
 * lookup.
 */
package CVS.orderentry;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

class AccountListener extends NoOpParkCareListener implements
    AccountNotifier {
  AccountListener(final AccountsComboBox combo) {
    super();
    this.combo = combo;
  }

  /**
   * Refresh and clear the editor's cached lookup.
   */
    public void fireAccountListChanged(TradingMode prev) {
    this.scheduleRefresh();
    // Clearing both cache fields makes the editor's next getItem search the new list instead of
    // returning a match from the old one.
    this.combo.editor.lastResult = null;
    this.combo.editor.lastText = null;
  }

  private void scheduleRefresh() {
    SwingUtils.invokeLater(new ReloadTask(this));
  }

  @Override
  public void notifyAccount(final TradingMode mode,
                            final AccountDescription account) {
    this.scheduleRefresh();
  }

  final AccountsComboBox combo;
}
