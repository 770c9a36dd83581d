package CVS.orderentry;

import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Takes the new values of the settings that decide which accounts the combo lists (groups, risk
 * and EFP accounts, groups after regular accounts), and lists the accounts again.
 */
class AccountsPreferenceListener implements PropertyListener {

	final AccountsComboBox combo;

	AccountsPreferenceListener(AccountsComboBox combo) {
		this.combo = Objects.requireNonNull(combo);
	}

	@Override
	public void propertyChanged(Property p) {
		OrderEntrySettings preferences = OrderEntrySettings.getInstance();
		combo.showAccGroups = (Boolean) preferences.getValue("show acc groups");
		combo.showRiskAccounts = (Boolean) preferences.getValue("show_risk_accounts");
		combo.showEfpAccounts = (Boolean) preferences.getValue("show_efp_accounts");
		combo.regularFollowedByGroups = (Boolean) preferences.getValue("Regular account followed by groups");
		SwingUtils.invokeLater(() -> combo.rebuildVisibleData(false));
	}
}
