/*
 * Decides whether the favorite-accounts popup should be usable and pushes that result to a
 * FavoriteAccountsListener. The result is recomputed at construction and on every account
 * notification or change to either setting. It is true only outside paper trading, with both
 * "Enable Favorite Accounts" and "Enable Favorite Accounts Pad" set. release unregisters from all
 * three sources.
 */
package CVS.favorites.widgets;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.events.AccountNotifier;
import CVS.orderentry2.AccountDescription;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;

class FavoritesFeatureWatcher extends LifecycleObject implements
		AccountNotifier, PropertyListener {
	private FavoriteAccountsListener listener;
	private OrderEntryController accountSettings;
	private Property enabledProperty;
	private Property padEnabledProperty;

	public FavoritesFeatureWatcher(FavoriteAccountsListener listener) {
		this.listener = listener;
		// The fields are looked up before registration, which dereferences them. The first
		// updateState pushes the initial state without waiting for an event.
		this.initProperties();
		this.registerListeners();

		this.updateState();
	}

	@Override
	public void release() {
		if (this.isReleased2())
			return;
		super.release();

		// Listeners are removed before the fields are cleared, since removal needs the references.
		if (this.accountSettings != null)
			this.accountSettings.removeAccountListener(this);
		if (this.enabledProperty != null)
			this.enabledProperty.removeChangeListener(this);
		if (this.padEnabledProperty != null)
			this.padEnabledProperty.removeChangeListener(this);
		this.padEnabledProperty = null;
		this.enabledProperty = null;
		this.accountSettings = null;
		this.listener = null;
	}

	private void initProperties() {
		this.accountSettings = OrderEntryController.getInstance();
		this.enabledProperty = OrderEntrySettings.getInstance()
				.getSettings().getProperty("Enable Favorite Accounts");
		this.padEnabledProperty = OrderEntrySettings.getInstance()
				.getSettings()
				.getProperty("Enable Favorite Accounts Pad");
	}

	private void registerListeners() {
		this.accountSettings.addAccountListener(this);
		this.enabledProperty.addChangeListener(this);
		this.padEnabledProperty.addChangeListener(this);
	}

	public void notifyAccount(TradingMode mode, AccountDescription account) {
		this.updateState();
	}

	public void propertyChanged(Property property) {
		this.updateState();
	}

	private void updateState() {
		// After release the listener is null, so notifications that still arrive are ignored.
		if (this.listener != null) {
			boolean enabled = this.isFeatureEnabled();
			this.listener.setEnabled(enabled);
		}
	}

	/**
	 * Example: live trading with the first setting true and the pad setting false yields false. A
	 * value that is null or not a Boolean throws; the failure is reported and the result is also
	 * false.
	 */
	private boolean isFeatureEnabled() {
		try {
			if (this.accountSettings == null || this.enabledProperty == null
					|| this.padEnabledProperty == null)
				return false;

			if (this.accountSettings.getTradingMode() == TradingMode.PAPER)
				return false;

			if (!((Boolean) this.enabledProperty.getValue()).booleanValue())
				return false;

			if (!((Boolean) this.padEnabledProperty.getValue()).booleanValue())
				return false;
			return true;
		} catch (Exception e) {
			ErrorReporter.report(e, this.getClass(), "Checking if the feature is enable");
		}
		return false;
	}
}
