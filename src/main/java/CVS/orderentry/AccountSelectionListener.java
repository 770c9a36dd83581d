/*
 * Receives the combo's value changes, updates the favorite and recent account lists according to
 * the popup state, and records the new selection. It then rebuilds the visible list and queues a
 * select-all of the editor text. Only putObject acts; string and boolean puts are ignored.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.util.SwingUtils;

/**
 * Listener that forwards changes to the model.<br>
 * Turns on and off the state.<br>
 */
class AccountSelectionListener implements ValueListener {
  /**
   * Constructor
   *
   * @param combo the combo
   */
  AccountSelectionListener(final AccountsComboBox combo) {
    this.combo = combo;
  }

  @Override
  public void putString(final String name, final String value) {
    // ignore
  }

  @Override
  public void putBoolean(final String name, final boolean value) {
    // ignore
  }

  public void onValueChanged(final String name, final AccountDescription value) {
    // In state 2 the account moves to the front of the favorites and is added to the recents if it
    // is not already there. In state 1 it is appended to the favorites only when it appears in
    // neither list.
    this.combo.popupHelper.updateState();
    if (this.combo.popupHelper.getState() == 2) {
      this.combo.favoriteAccounts.remove(value);
      this.combo.favoriteAccounts.insert(value, 0);
      if (this.combo.recentAccounts.indexOf(value) < 0) {
        this.combo.recentAccounts.add(value);
      }
    } else if ((this.combo.popupHelper.getState() == 1)
        && (this.combo.favoriteAccounts.indexOf(value) < 0)
        && (this.combo.recentAccounts.indexOf(value) < 0)) {
      this.combo.favoriteAccounts.add(value);
    }
    this.combo.lastSelected = (AccountDescription) this.combo.getSelectedItem();
    this.combo.rebuildVisibleData(true);
    // The select-all is queued with invokeLater, so it runs after the current event and the
    // rebuild have finished.
    SwingUtils.invokeLater(new SelectAllTask(this));
  }

  @Override
  public void putObject(final String name, final Object value) {
    onValueChanged(name, (AccountDescription) value);
  }

  final AccountsComboBox combo;
}
