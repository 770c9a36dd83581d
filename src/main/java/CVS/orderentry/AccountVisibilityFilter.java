/*
 * Decides which accounts the combo shows, based on the combo's current displayMode and its risk
 * and EFP flags. accept casts any object to an account and delegates to accepts.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.ObjectFilter;

class AccountVisibilityFilter implements ObjectFilter {

  AccountVisibilityFilter(final AccountsComboBox combo) {
    this.combo = combo;
  }

  public boolean accepts(final AccountDescription e) {
    // A null entry is never shown, while ALL shows every other entry.
    if (e == null) {
      return false;
    } else if (combo.displayMode == DisplayMode.ALL) {
      return true;
    } else if (combo.displayMode == DisplayMode.TRADING) {
      if (e.isTrading()) {
        return true;
      }
    } else if (combo.displayMode == DisplayMode.TRADING_OR_CARE) {
      if (e.canTrade()) {
        return true;
      }
    } else if (combo.displayMode == DisplayMode.TRADING_OR_CARE_OR_EFP) {
      if (e.canTrade() || e.isEfp()) {
        return true;
      }
    } else if (combo.displayMode == DisplayMode.TRADING_OR_CARE_OR_VIEW) {
      // In this mode tradable and simple QorOrder accounts always pass. Risk and EFP accounts pass
      // only when the matching combo flag is on.
      if (e.canTrade() || OrderEntryUtilities.isSimpleQorOrder(e)) {
        return true;
      } else if (combo.showRiskAccounts && e.isRisk()) {
        return true;
      } else if (combo.showEfpAccounts && e.isEfp()) {
        return true;
      }
    } else if (combo.displayMode == DisplayMode.TRADING_OR_CARE_OR_EFP_OR_VIEW) {
      // EFP accounts always pass in this mode, so only the risk flag is consulted.
      if (e.canTrade() || e.isEfp() || OrderEntryUtilities.isSimpleQorOrder(e)) {
        return true;
      } else if (combo.showRiskAccounts && e.isRisk()) {
        return true;
      }
    } else if (combo.displayMode == DisplayMode.RISK) {
      if (e.isRisk()) {
        return true;
      }
    }
    // Reached when the mode's test fails or the mode matches no branch, so the account is hidden.
    return false;
  }

  @Override
  public boolean accept(final Object o) {
    return accepts((AccountDescription) o);
  }

  final AccountsComboBox combo;
}
