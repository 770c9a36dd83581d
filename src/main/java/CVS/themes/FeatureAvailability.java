/*
 * Maps each page type to the check that decides whether that page may be offered. Charts read a
 * provisioning singleton; every other type asks a static FeatureGate check.
 */
package CVS.themes;

import CVS.FeatureGate;
import CVS.Provisioning;

class FeatureAvailability {

	/**
	 * Every PageType constant has a case here, so the answer always comes from the check for that
	 * type; a null argument throws NullPointerException at the switch instead of reaching the
	 * false below.
	 */
	static boolean isFeatureAvailable(PageType featureName){

		Provisioning auth=Provisioning.getInstance();

		switch(featureName){
			case CHARTS:
				// Charts are the one case decided by the provisioning limit check rather than by
				// FeatureGate.
				return auth.hasLimit(0);
			case QUOTE_MONITOR:
				return FeatureGate.hasTierFour();
			case OPTIONS:
				return FeatureGate.isOptionsEnabled();
			case OPTIONS_ALL_MONTHS:
				return FeatureGate.isOptionsAllMonthsEnabled();
			case OPTIONS_BASIC:
				return FeatureGate.hasTierEight();
			case TIME_AND_SALES:
				return FeatureGate.isTimeAndSalesEnabled();
			case TICKER:
				return FeatureGate.isTickerEnabled();
			case NEWS:
				return FeatureGate.isNewsEnabled();
			case QUOTE_PAGES:
				return FeatureGate.hasTierSeven();
			case DEPTH_OF_MARKET:
				return FeatureGate.hasTierFive();
			case ORDERS_AND_POSITIONS:
				return FeatureGate.isOrdersAndPositionsEnabled();
			case QUOTE_BOARD:
				return FeatureGate.isQuoteBoardEnabled();
			case SNAPSHOT:
				return FeatureGate.isSnapshotEnabled();
			case PRICE_LADDER:
				return FeatureGate.hasTierSix();
			case TABULAR_TRADE_BLOTTER:
				return FeatureGate.isTradeBlotterEnabled();
			case EPX:
				return FeatureGate.isEpxEnabled();
			case MARKET_MAKING:
				return FeatureGate.isNonDevFeatureSix();
			case RFQ:
				return FeatureGate.isDevOrEclipseFeatureFour();
			case ALGO_TRADING:
				return FeatureGate.isEclipseBuildOnly();
			case ACCOUNT_STATUS:
				return FeatureGate.isAccountStatusEnabled();
			case BT:
				return FeatureGate.isBlockTradesEnabled();
			case NEWS_CARDS:
				return FeatureGate.isNewsCardsEnabled();
			case ACCOUNT_SUMMARY:
				return FeatureGate.isAccountSummaryEnabled();
			case DATA_PAGES:
				return FeatureGate.isDataPagesEnabled();
			case INSTRUMENT:
				return FeatureGate.hasInstrument();
			case EQV:
				return FeatureGate.isEquivalentsEnabled();
			case UDS:
				return FeatureGate.isDevOrEclipseFeatureFive();
			case SM:
				return FeatureGate.isMimeVoEnabled();
			case ACCOUNT_RISK_MONITOR:
				return FeatureGate.isDevOrEclipseFeatureSeven();
			case POSITIONS_RISK_MONITOR:
				return FeatureGate.isDevOrEclipseFeatureEight();
			case EQUITY_DERIVATIVES:
				return FeatureGate.isEquityDerivativesEnabled();
		}

		// Java needs a return after a switch statement on an enum even when all constants are
		// covered; only a constant without a case would get here, and it would be reported
		// unavailable.
		return false;
	}
}
