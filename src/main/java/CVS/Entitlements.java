package CVS;

import CVS.orderentry.SettingsManager;

/**
 * Trading permissions of the market depth screens, read from the same provisioned features and
 * settings as FeatureGate's order-entry gates.
 */
public final class Entitlements {

	private Entitlements() {
	}

	/**
	 * Trading from a market depth screen: an order-entry account, and either paper trading or the
	 * "Live Trading from Market Depth Screens" feature.
	 */
	public static boolean isTradingEnabled() {
		boolean paperTradingOnly = (boolean) SettingsManager.getInstance().getSetting("Paper Trading");
		return FeatureGate.hasActiveAccount()
				&& (paperTradingOnly || Provisioning.getInstance().hasFeature(3458764513820540944L));
	}

	/**
	 * One-click trading for market depth screens.
	 */
	public static boolean canPlaceOrders() {
		return FeatureGate.isPaperTradingFull();
	}

	public static void showNoPermissionMessage() {
		FeatureGate.showUpgradeDialog();
	}

	/**
	 * Scale-in and server-side iceberg orders are advanced contingent orders.
	 */
	public static boolean isScaleInAllowed() {
		return FeatureGate.isAdvancedOrdersEnabled();
	}

	/**
	 * A client-side iceberg is a contingent order placed by this application.
	 */
	public static boolean isClientIcebergAllowed() {
		return FeatureGate.isContingentOrdersEnabled();
	}

	public static boolean isPaperTradingPlus() {
		return FeatureGate.isPaperTradingPlus();
	}

	/**
	 * The same gate under which the editors release Shift+Delete.
	 */
	public static boolean isKeySuppressionEnabled() {
		return FeatureGate.isBuildAllowedAT();
	}
}
