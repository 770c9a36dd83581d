/*
 * Answers, through static yes/no gates, whether a screen, product or order type may be used. Each
 * gate combines the build configuration from ProductConfig (product type codes, dev/test, the
 * Eclipse build type) with feature and limit queries on the Provisioning singleton and its
 * order-entry provider list. From hasTierFour on, the gates are named entry points that largely
 * forward to the earlier gates, so several names share one condition and changing an earlier gate
 * changes every name that forwards to it. The only state is the bit mask that setFlagMask stores
 * and a lazily cached answer to whether any order-entry provider exists, which setFlagMask clears.
 * Other gates query their sources on each call.
 */
package CVS;

import CVS.contract.CfdRegistry;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeRegistry;
import CVS.contract.SymbolRegistry;
import CVS.contract2.DataSource2;
import CVS.contract2.FeatureType;
import CVS.collections.ObjectListView;
import CVS.order.FeedSource;
import CVS.orderentry.SettingsManager;
import CVS.workspace.SubscriptionDetailsPanel;

public class FeatureGate {
	/**
	 * Bit mask tested by hasFlags. It starts at 0, so hasFlags with any nonzero argument is false
	 * until setFlagMask stores a mask.
	 */
	private static int flagMask;
	/**
	 * Cached answer of hasActiveAccount; null means not yet computed. Once set, it stays until
	 * setFlagMask clears it, so later changes to the provider list are not seen before then.
	 */
	private static Boolean cachedAccountFlag;

	/**
	 * Clears the cached account answer as well as storing the mask, so the next hasActiveAccount
	 * call reads the provider list again.
	 */
	public static void setFlagMask(int mask) {
		cachedAccountFlag = null;
		flagMask = mask;
	}

	/**
	 * True only when every bit of i is set in the mask. With mask 0b0110, i = 0b0010 gives true
	 * and i = 0b0011 gives false; i = 0 is always true.
	 */
	public static boolean hasFlags(int i) {
		return (flagMask & i) == i;
	}

	/**
	 * Limit 5 is the same one isDevOrEclipseOrLimitFive reads, but this gate has no build
	 * shortcut.
	 */
	public static boolean hasPremiumLicense() {
		return Provisioning.getInstance().hasLimit(5);
	}

	/**
	 * The limit is tested first, so the account cache is filled only when the limit passes.
	 */
	public static boolean hasPremiumAccount() {
		return (hasPremiumLicense() && hasActiveAccount());
	}

	/**
	 * Same pattern with limit 6, which isDevOrEclipseOrLimitSix also reads.
	 */
	public static boolean hasProLicense() {
		return Provisioning.getInstance().hasLimit(6);
	}

	public static boolean hasProAccount() {
		return (hasProLicense() && hasActiveAccount());
	}

	/**
	 * Computes whether the provider list is non-empty on the first call after start or after
	 * setFlagMask, then returns the cached value.
	 */
	public static boolean hasActiveAccount() {
		if (cachedAccountFlag == null) {
			cachedAccountFlag = Provisioning.getInstance().getOrderEntryProviders()
					.size() > 0;
		}
		return cachedAccountFlag;
	}

	/**
	 * Either a dev/test build or the Eclipse build type alone returns true; otherwise the
	 * provisioned feature decides. hasTicketEntry, and through it isOrderTicketResetEnabled,
	 * forward here.
	 */
	public static boolean isBetaFeatureOn() {
		if (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
			return true;
		else
			return Provisioning.getInstance().hasFeature(
					1152921504606846977L);
	}

	/**
	 * Same shape as isBetaFeatureOn with another feature; hasTradeTicket forwards here.
	 */
	public static boolean isAlphaFeatureOn() {
		if (ProductConfig.isDevelOrTest()|| ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) return true;
		else
			return Provisioning.getInstance().hasFeature(1152921505680588800L);
	}

	/**
	 * Only the Eclipse build type skips the feature query; a dev/test build of another type still
	 * needs the feature.
	 */
	public static boolean isExchangeFeatureOn() {
		if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) return true;
		else
			return Provisioning.getInstance().hasFeature(3458764513828929536L);
	}

	/**
	 * The feature gate is tested first, so isOtc is not called when it is off; both must hold.
	 */
	public static boolean canAccessMarket(Contract c) {
		ContractFactory contractFactory = ContractFactory.getInstance();
		return FeatureGate.isExchangeFeatureOn() && contractFactory.isOtc(c);
	}

	/**
	 * No build shortcut: the feature alone decides, in dev/test builds too. isPreviewForced
	 * forwards here.
	 */
	public static boolean isExtendedFeatureOn() {
		return Provisioning.getInstance().hasFeature(3458764513837318144L);
	}

	/**
	 * The cast unboxes the setting, so the Paper Trading setting must hold a non-null Boolean.
	 */
	public static boolean isPaperTradingEnabled() {
		boolean setPaperTradingOnly = (boolean)SettingsManager.getInstance().getSetting("Paper Trading");
		// Queried before the return, even when there is no order-entry provider.
		boolean isRegularTrading = Provisioning.getInstance().hasFeature(3458764513820540936L);

		// Reduces to account && (setting || feature). With a provider, the setting off and the
		// feature on give true; with no provider the result is false whatever the setting.
		return hasActiveAccount() &&
				(setPaperTradingOnly ||
						(!setPaperTradingOnly && isRegularTrading));
	}

	public static boolean isPaperTradingPlus() {
		// When paper trading is not enabled this yields false without querying the plus feature.
		// isOneClickTrading forwards here.
		boolean checkPaperTradingPlus = isPaperTradingEnabled()?
		(Provisioning.getInstance().hasFeature(3458764513820540930L)):false;
		return checkPaperTradingPlus;
	}

	public static boolean isPaperTradingChecked()
	{
		// Repeats the isPaperTradingEnabled test inline with a different regular-trading feature,
		// then needs one more feature; the setting again must be a non-null Boolean.
		boolean setPaperTradingOnly = (boolean)SettingsManager.getInstance().getSetting("Paper Trading");
		boolean isRegularTrading = Provisioning.getInstance().hasFeature(3458764513820541184L);

		return(
					hasActiveAccount() &&
					(setPaperTradingOnly ||
							(!setPaperTradingOnly && isRegularTrading))
		        )?
				(Provisioning.getInstance().hasFeature(3458764513820541056L)):false;
	}
	/**
	 * A third variant of the same pattern, with its own pair of features.
	 */
	public static boolean isPaperTradingFull() {
		boolean setPaperTradingOnly = (boolean)SettingsManager.getInstance().getSetting("Paper Trading");
		boolean isRegularTrading = Provisioning.getInstance().hasFeature(3458764513820540944L);

		return(
					hasActiveAccount() &&
					(setPaperTradingOnly ||
							(!setPaperTradingOnly && isRegularTrading))
		        )?
				(Provisioning.getInstance().hasFeature(3458764513820540932L)):false;
	}
	/**
	 * Builds a new SubscriptionDetailsPanel on each call and shows it over the application's
	 * active window.
	 */
	public static void showUpgradeDialog() {
		new SubscriptionDetailsPanel().showPopupOnTop(
				CVSApplication.getInstance().getActiveWindow2(), true);
	}

	/**
	 * False only for product type 50's neighbour code 51; isNotBuildCode51Too and
	 * isNotBuildCode51Three give the same answer.
	 */
	public static boolean isNotBuildCode51() {
		return (ProductConfig.getProductType() == 51)?false:true;
	}

	/**
	 * Uses the cached account answer as a guard, then reads the provider list fresh and matches by
	 * reference (==), not equals. If there are no providers, the result is false.
	 */
	public static boolean hasProduct(FeedSource feedSource) {
		if (hasActiveAccount()) {
			ObjectListView oPositions = Provisioning.getInstance()
					.getOrderEntryProviders();
			for (Object o : oPositions) {
				// Each element is cast to FeedSource, so the list must hold only FeedSource
				// values.
				FeedSource source = (FeedSource) o;
				if (source == feedSource)
					return true;
			}
		}
		return false;
	}

	/**
	 * The shortcut needs dev/test and the Eclipse build type together; either one alone falls
	 * through to the feature. isContingentOrdersEnabled forwards here.
	 */
	public static boolean isDevOrEclipseFeatureOn() {
		if ((ProductConfig.isDevelOrTest())&&
				(ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(
				3458764513820541440L);
	}

	/**
	 * Same rule as isDevOrEclipseFeatureOn with another feature. isAdvancedOrdersEnabled, and
	 * through it the scaled, hidden-quantity and iceberg gates, forward here.
	 */
	public static boolean isDevOrEclipseFeatureTwo() {
		if ((ProductConfig.isDevelOrTest())&&
				(ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(
				3458764513820545024L);
	}

	/**
	 * Needs both features. The second is the one hasFlagSeven reads alone, and it is not queried
	 * when the first is missing.
	 */
	public static boolean hasBothFlagsA() {
		Provisioning prov = Provisioning.getInstance();
		return (prov.hasFeature(-9223372036854775800L) && prov.hasFeature(-9223372036854775792L));
	}
	public static boolean hasFlagSeven() {
		return Provisioning.getInstance().hasFeature(-9223372036854775792L);
	}
	/**
	 * Dev/test together with the Eclipse build type skips the feature query; isRequestQuoteEnabled
	 * forwards here.
	 */
	public static boolean isDevOrEclipseFeatureThree() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(
				1152921504607109120L);
	}
	/**
	 * Same rule as the gate above with its own feature; hasRfq forwards here.
	 */
	public static boolean isDevOrEclipseFeatureFour() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(1152921504607371264L);
	}

	/**
	 * Same rule; the three UDS gates forward here.
	 */
	public static boolean isDevOrEclipseFeatureFive() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(1152921504611041280L);
	}

	/**
	 * Unlike its neighbours, either dev/test or the Eclipse build type alone returns true.
	 * hasMarketMaking and isNonDevFeatureSix forward here.
	 */
	public static boolean isDevOrEclipseFeatureSix() {
		if (ProductConfig.isDevelOrTest() || (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(1152921505143717888L);
	}

	/**
	 * Same dev-and-Eclipse rule; both account risk gates forward here.
	 */
	public static boolean isDevOrEclipseFeatureSeven() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(1152921504673955840L);
	}
	public static boolean isDevOrEclipseFeatureEight() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(1152921642045800448L);
	}
	public static boolean isDevOrEclipseFeatureNine() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(1152921779484753920L);
	}
	public static boolean isDevOrEclipseFeatureTen() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(3458764513821065216L);
	}
	public static boolean isDevOrEclipseFeatureEleven() {
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return Provisioning.getInstance().hasFeature(3458764513821589504L);
	}
	public static boolean canUseRestrictedProduct() {
		// Passes the build test only when licensed, or dev/test with the Eclipse build type. After
		// that, the QOR provider must be present, which hasProduct checks only when the account
		// cache says providers exist.
		if (!(ProductConfig.isLicensedFeature()|| (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)))) return false;
		if(FeatureGate.hasProduct(FeedSource.QOR)) return true;
		else return false;
	}

	public static boolean canUseRestrictedFeature() {
		// No provisioning query: the no-named configuration, or dev/test with the Eclipse build
		// type, decides alone.
		if (ProductConfig.isNoNamed()) return true;
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) return true;
		else return false;
	}
	public static boolean isNotRestrictedUser() {
		// The feature is queried first; the build condition matters only when the feature is
		// missing.
		if (Provisioning.getInstance().hasFeature(6917529029788565504L)|| (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE))) return true;
		else return false;
	}
	public static boolean hasFlagNineNineTwo() {
		return Provisioning.getInstance().hasFeature(992L);
	}
	public static boolean hasFlagOne() {
		// Limit 1 with no build shortcut; areSpreadChartsEnabled forwards here.
		return Provisioning.getInstance().hasLimit(
				1);
	}
	public static boolean hasFlagTwoBillion() {
		return Provisioning.getInstance().hasFeature(
				3458764513822638080L);
	}
	public static boolean isDevOrDebugBuild() {
		// Dev/test passes; otherwise ProductConfig's resource editor setting decides.
		if (ProductConfig.isDevelOrTest()) {
			return true;
		}
		else return ProductConfig.isResourceEditorEnabled();
	}

	public static boolean isDevOrFeatureI() {
		// Only dev/test skips the feature query; the Eclipse build type alone does not. The Web
		// Server API gates and isDevOrFeatureIAndFlagAe read it.
		if (ProductConfig.isDevelOrTest()) 	return true;
		else  return Provisioning.getInstance().hasFeature(1152921504741064704L);
	}

	public static boolean hasFlagJ() {
		return Provisioning.getInstance().hasFeature(6917529027641081888L);
	}
	public static boolean isDevOrEclipseFeatureK() {
		// No provisioning query: dev/test with the Eclipse build type, or else
		// ProductConfig.isEquotes(), decides.
		if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) 	return true;
		if (ProductConfig.isEquotes()) return true;
		return false;
	}
	public static boolean isEclipseOrFeatureL() {
		// The Eclipse build type alone suffices, while dev/test builds still need the feature.
		// Both block trades gates forward here.
		if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) 	return true;
		if (Provisioning.getInstance().hasFeature(1152921504608944128L)) return true;
		return false;
	}
	public static boolean isMarketOrFeatureM() {
		// If the mode check fails, any registered exchange still gives true. So the registry can
		// enable this even for product type 50, which isMarketModeN rejects.
		if (isMarketModeN()) return true;
		if (ExchangeRegistry.getInstance().hasExchanges()) return true;
		return false;
	}
	public static boolean isMarketModeN() {
		// Product type 50 is rejected before the Eclipse check, so an Eclipse build of that type
		// still gets false.
		if (ProductConfig.getProductType() == 50) return false;
		if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)  return true;
		return Provisioning.getInstance().hasFeature(6917531226664337408L);
	}
	public static boolean isMarketOrFeatureO() {
		// Same pattern as isMarketOrFeatureM, using isMarketModeP and SymbolRegistry instead.
		if(isMarketModeP())
			return true;

		if(SymbolRegistry.getInstance().hasExchanges())
			return true;

		return false;
	}
	public static boolean isMarketModeP() {
		// Same order as isMarketModeN with its own feature: type 50 first, then the Eclipse build
		// type, then the feature.
		if (ProductConfig.getProductType() == 50) return false;
		if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)  return true;
		return Provisioning.getInstance().hasFeature(6917530127152709632L);
	}
	public static boolean isDisabledQ() {
		return false;
	}
	public static boolean isMarketAllowedS() {
		// Product type 51 is refused before anything else; any other type falls to
		// isMarketOrFeatureM. So an Eclipse build of type 51 gets false.
		if (ProductConfig.getProductType() == 51) return false;
		return isMarketOrFeatureM();
	}

	public static boolean isMarketAllowedT() {
		// Same type 51 refusal in front of isMarketOrFeatureO; isStocksAvailable and
		// isEquitiesAvailable forward here.
		if (ProductConfig.getProductType() == 51) return false;
		return isMarketOrFeatureO();
	}

	public static boolean isLegacyAllowedU() {
		// Because alwaysTrueAF is constant true, this is true for every product type except 51.
		// The four equity availability gates and isOutrightEnabled depend on it.
		if (ProductConfig.getProductType() == 51) return false;
		return alwaysTrueAF();
	}

	public static boolean isLegacyAllowedV() {
		// isLegacyAllowedV and isLegacyAllowedW both report only whether the product type is other
		// than 50.
		return isNotBuildCode50();
	}

	public static boolean isLegacyAllowedW() {
		return isNotBuildCode50Too();
	}

	public static boolean isBuildCode51() {
		return (ProductConfig.getProductType() == 51)?true:false;
	}

	public static boolean isNotBuildCode50() {
		return (ProductConfig.getProductType() == 50)?false:true;
	}

	public static boolean isNotBuildCode50Too() {
		return (ProductConfig.getProductType() == 50)?false:true;
	}

	public static boolean hasAdminFlag() {
		// Reads CfdRegistry, not provisioning: true when CFD exchanges are registered.
		return CfdRegistry.getInstance().hasExchanges();
	}

	public static boolean isV2024Enabled() {
		return true;
	}

	public static boolean isNewIconsEnabled() {
		return true;
	}

	public static boolean isNotBuildCode51Too() {
		return (ProductConfig.getProductType() == 51)?false:true;
	}

	public static boolean isEclipseBuild(){
		// isEclipseBuild and isEclipseBuildOnly give the same answer. hasTerminal uses the first
		// and hasAlgoTrading the second.
		return (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)?true:false;
	}

	public static boolean isEclipseBuildOnly() {
		return ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE;
	}

	public static boolean isBuildCode31() {
		// Product type 31, or any dev/test build.
		if(ProductConfig.getProductType()==31
				|| ProductConfig.isDevelOrTest())
			return true;
			else
				return false;
	}

	public static boolean isEclipseOrFlagAg() {
		// The Eclipse build type or the feature; dev/test alone is not enough. All eight hub and
		// publish gates forward here, so they always agree.
		return (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(6917537823734104064L))?true:false;
	}

	// outside dev/eclipse builds this also needs isDevOrFeatureI()
	public static boolean isDevOrFeatureIAndFlagAe() {
		if (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) return true;
		// Reaching here means neither dev/test nor Eclipse, so isDevOrFeatureI reduces to its
		// feature query. Both that feature and the next one must be present.
		if (!isDevOrFeatureI()) return false;
		return Provisioning.getInstance().hasFeature(1152921504875282432L);
	}

	public static boolean isDevOrEclipseAF() {
		// No provisioning query, with the same answer as isDevOrEclipseAZ. The instrument, trading
		// summary, trading report and trading algos gates forward here.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
				?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAi() {
		// Dev/test, the Eclipse build type or the feature is each enough; both account summary
		// gates forward here.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921508901814272L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAj() {
		// Same rule with another feature; the three equity derivatives gates forward here.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921513196781568L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAl() {
		// Same rule; isNewsCardsEnabled and hasNewsCards forward here.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921506754330624L))?true:false;
	}

	public static boolean isDevOrEclipseAndFlagAm() {
		// Here the build condition is required, not sufficient. Outside dev/test and Eclipse
		// builds this is always false, and inside them the feature must still be present; an
		// Eclipse build without the feature gets false.
		if (!ProductConfig.isDevelOrTest() && ProductConfig.getBuildType() != BuildType.BUILD_TYPE_ECLIPSE) return false;
		return Provisioning.getInstance().hasFeature(1152921504606846992L);
	}

	public static boolean isDevOrEclipseOrAccountFlagAn() {
		// Dev/test or Eclipse passes outright. Otherwise the same feature that
		// isDevOrEclipseAndFlagAm needs must be present, together with an order-entry provider.
		if (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) return true;
		return Provisioning.getInstance().hasFeature(1152921504606846992L) && hasActiveAccount();
	}

	public static boolean isDevOrEclipseOrAccountFlagAo() {
		// Same as the gate above, using the feature that hasActiveAccountAndFlag also reads;
		// isOrdersAndPositionsEnabled forwards here.
		if (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) return true;
		return Provisioning.getInstance().hasFeature(1152921504606846978L) && hasActiveAccount();
	}

	public static boolean isDevOrEclipseOrFlagAp() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606879744L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAq() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504607895552L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAr() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504615235584L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAs() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606978048L))?true:false;
	}

	public static boolean isDevOrEclipseOrLimitFive() {
		// Limit 5, also read by hasPremiumLicense, with the build shortcut added; hasTierFive
		// forwards here.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasLimit(5))?true:false;
	}

	public static boolean isDevOrEclipseOrLimitSix() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasLimit(6))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAv() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606847232L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAw() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606851072L))?true:false;
	}

	public static boolean isDevOrEclipseOrLimitEight() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasLimit(8))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAy() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606855168L))?true:false;
	}

	public static boolean isDevOrEclipseOrFlagAz() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606847488L))?true:false;
	}

	public static boolean isDevOrEclipseOrLimitFour() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasLimit(4))?true:false;
	}

	public static boolean isDevOrEclipseOrLimitSeven() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasLimit(7))?true:false;
	}
	
	public static boolean hasFlagAC() {
		// Either build condition or the feature; isSnapshotEnabled forwards here.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606847008L))?true:false;
	}
	
	public static boolean hasFlagAD() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606847040L))?true:false;
	}
	
	public static boolean hasFlagAE() {
		// Same rule; isTimeAndSalesEnabled forwards here.
		return ((ProductConfig.isDevelOrTest() ) || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504606848000L))
				?true:false;
	}
	
	public static boolean alwaysTrueAF() {
		// Constant true. isLegacyAllowedU depends on it, so changing it narrows every equity
		// availability gate.
		return true;
	}
	
	public static boolean isUnifiedIconsEnabled() {
		return true;
	}
	
	public static boolean alwaysTrueAH() {
		return true;
	}

	public static boolean alwaysTrueAI() {
		return true;
	}
	
	public static boolean alwaysTrueAJ() {
		// Constant true; isStockPopupEnabled forwards here.
		return true;
	}
	
	public static boolean hasFlagAK() {
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				Provisioning.getInstance().hasFeature(1152921504623624192L))?true:false;
	}

	public static boolean hasFlagAL() {
		// The build test comes first in the ternary, so the feature is queried only outside
		// dev/test and Eclipse builds.
		return (ProductConfig.isDevelOrTest() || ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)?true:
				Provisioning.getInstance().hasFeature(-9223372036854775552L);
	}

	public static boolean alwaysTrueAM() {
		return true;
	}
	public static boolean hasActiveAccountAndFlag()
	{
		// hasActiveAccountAndFlag and hasActiveAccountAndFlagTwo are identical: a provider plus
		// the same feature, with no build shortcut.
		return (hasActiveAccount() && Provisioning.getInstance().hasFeature(1152921504606846978L));
	}
	public static boolean hasActiveAccountAndFlagTwo()
	{
		return (hasActiveAccount() && Provisioning.getInstance().hasFeature(1152921504606846978L));
	}
	public static boolean hasFlagAP() {
		// Build shortcut first, then the feature; hasEventBasedInstruments forwards here.
		if (ProductConfig.isDevelOrTest() || (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE))return true;
		return ((Provisioning.getInstance().hasFeature(
				1152921538966585344L)
		)) ? true : false;
	}

	public static boolean hasFlagAQ() {
		if (ProductConfig.isDevelOrTest() || (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE))return true;
		return ((Provisioning.getInstance().hasFeature(
				1152921573326323712L)
		)) ? true : false;
	}

	public static boolean isNotRestrictedAndActive()
	{
		// Equivalent to (feature || dev/test || Eclipse) && active account. An Eclipse build with
		// no provider gets false; a plain build with the feature and a provider gets true.
		return ((!Provisioning.getInstance().hasFeature(
				3458764513854095360L)
				&& !(ProductConfig.isDevelOrTest() ||
				ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE))
				|| !(hasActiveAccount()))?false:true;
	}

	// true when every provider is QOR, PTS or QST_FIX and QOR is among them
	public static boolean containsOnlyAllowedProducts()
	{
		// An empty list passes the loop and then fails the QOR lookup, so no providers gives
		// false. This reads the list directly rather than the cached account answer.
		ObjectListView oPositions = Provisioning.getInstance().getOrderEntryProviders();
		for (int i=0;i<oPositions.size();i++) {
			FeedSource source = (FeedSource) oPositions.get(i);
			if(source != FeedSource.QOR &&
			   source != FeedSource.PTS &&
			   source != FeedSource.QST_FIX
			  ) {
				return false;
			}
		}
		return oPositions.indexOf(FeedSource.QOR) >= 0;
	}

	public static boolean isBuildAllowedAT() {
		// Product types 22 or 53, dev/test, or the Eclipse build type. Both Shift+Delete gates
		// forward here, so they agree.
		if(ProductConfig.getProductType() == 22 ||
		   ProductConfig.getProductType() == 53 ||
		   ProductConfig.isDevelOrTest() ||
		   ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) {
			return true;
		}
		return false;
	}
	public static boolean hasFlagAU() {
		if (ProductConfig.isDevelOrTest() || (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE))
			return true;
		return ((Provisioning.getInstance().hasFeature(1152921521786716160L)))
				? true : false;
	}

	public static boolean isXsgEnabled(DataSource2 ds){
		// Any source other than XSG is false in every build. For XSG, the feature or either build
		// condition suffices; the feature is the one isMarketMakingAllowed reads.
		return (ds == DataSource2.XSG) && (Provisioning.getInstance().
				hasFeature(4611686018427387920L) || ProductConfig.isDevelOrTest() ||
				(ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE));
	}

	public static boolean isMarketMakingAllowed(FeatureType ft){
		// In dev/test or Eclipse builds the answer is just whether ft is MARKET_MAKING; otherwise
		// the feature must also be present. A type other than MARKET_MAKING is false in every
		// build.
		return (ProductConfig.isDevelOrTest() || (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) ? (ft == FeatureType.MARKET_MAKING) :
				((Provisioning.getInstance().
						hasFeature(4611686018427387920L))) ? ft == FeatureType.MARKET_MAKING : false;

	}
	
	public static boolean hasFlagAV() {
		// No build shortcut, so dev/test builds also need the feature; isCfdRestricted forwards
		// here.
		return (Provisioning.getInstance().hasFeature(3458764513887649792L))?true:false;
	}

	public static boolean alwaysTrueAW() {
		return true;
	}
	
	public static boolean hasFlagAX() {
		// Either build condition or the feature; both care order gates forward here.
		return (ProductConfig.isDevelOrTest() || (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE) ||
				(Provisioning.getInstance().hasFeature(3458764513954758656L)))?true:false;
	}

	public static boolean isNotBuildCode51Three() {
		return (ProductConfig.getProductType() == 51)?false:true;
	}

	public static boolean isDevOrEclipseAZ() {
		return (ProductConfig.isDevelOrTest() ||
		(ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) ? true : false;
	}

	public static boolean isBuildCodeBa() {
		// Build conditions first, then the feature; either is enough.
		if (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE ||
				ProductConfig.isDevelOrTest())
			return true;
		if (Provisioning.getInstance().hasFeature(3458764514088976384L)) {
			return true;
		}
		return false;
	}

	/**
	 * Screen gates under the names the page and module lists use; each reads the same feature or
	 * limit (by Provisioning's label) as the gate it forwards to.
	 */
	public static boolean hasTierFour() {
		// Outside dev/test and Eclipse builds, limit 4 decides.
		return isDevOrEclipseOrLimitFour(); // Quote Monitor Frames
	}

	public static boolean hasTierFive() {
		return isDevOrEclipseOrLimitFive(); // Depth Of Market Frames
	}

	public static boolean hasTierSix() {
		return isDevOrEclipseOrLimitSix(); // Price Ladder Frames
	}

	public static boolean hasTierSeven() {
		return isDevOrEclipseOrLimitSeven(); // Fixed Format Quote Page Frames
	}

	public static boolean hasTierEight() {
		return isDevOrEclipseOrLimitEight(); // Snapshot Options Frames
	}

	public static boolean isOptionsEnabled() {
		return isDevOrEclipseOrFlagAv(); // Options Screen including Greeks
	}

	public static boolean isOptionsAllMonthsEnabled() {
		return isDevOrEclipseOrFlagAw(); // Options All Months Screen
	}

	public static boolean isTimeAndSalesEnabled() {
		return hasFlagAE(); // Time & Sales Screen
	}

	public static boolean isTickerEnabled() {
		return hasFlagAD(); // Customizable Ticker Screen
	}

	public static boolean isNewsEnabled() {
		return isDevOrEclipseOrFlagAy(); // News Screen
	}

	public static boolean isNewsCardsEnabled() {
		return isDevOrEclipseOrFlagAl(); // News Cards Screen
	}

	public static boolean hasNewsCards() {
		// Shares its gate with isNewsCardsEnabled, so the two cannot differ.
		return isDevOrEclipseOrFlagAl(); // News Cards Screen
	}

	public static boolean isOrdersAndPositionsEnabled() {
		// Outside dev/test and Eclipse builds, this needs an order-entry provider as well as the
		// feature.
		return isDevOrEclipseOrAccountFlagAo(); // Orders & Positions Screen
	}

	public static boolean isAccountStatusEnabled() {
		return isDevOrEclipseOrAccountFlagAn(); // Account Status Screen
	}

	public static boolean isQuoteBoardEnabled() {
		return isDevOrEclipseOrFlagAz(); // Quote Board Screen
	}

	public static boolean isSnapshotEnabled() {
		return hasFlagAC(); // Snapshot Quote Screen
	}

	public static boolean isTradeBlotterEnabled() {
		return isDevOrEclipseOrFlagAs(); // Tabular Trade Blotter Screen
	}

	public static boolean isEpxEnabled() {
		return isDevOrEclipseOrFlagAp(); // E-px Screen
	}

	public static boolean isEquivalentsEnabled() {
		return isDevOrEclipseOrFlagAq(); // Equivalents Screen
	}

	public static boolean isMimeVoEnabled() {
		return isDevOrEclipseOrFlagAr(); // Spread Matrix Screen
	}

	public static boolean isDataPagesEnabled() {
		return hasFlagAK(); // Data Suite Screen
	}

	public static boolean isAccountSummaryEnabled() {
		return isDevOrEclipseOrFlagAi(); // Account Summary Screen
	}

	public static boolean hasAccountSummary() {
		return isDevOrEclipseOrFlagAi(); // Account Summary Screen
	}

	public static boolean isEquityDerivativesEnabled() {
		return isDevOrEclipseOrFlagAj(); // Equity Derivatives Screen
	}

	public static boolean hasEquityDerivatives() {
		return isDevOrEclipseOrFlagAj(); // Equity Derivatives Screen
	}

	public static boolean isDerivativesEnabled() {
		return isDevOrEclipseOrFlagAj(); // Equity Derivatives Screen
	}

	public static boolean hasEquitiesMonitor() {
		return hasFlagAU(); // Equity Monitor Screen
	}

	public static boolean hasEventBasedInstruments() {
		return hasFlagAP(); // Event Based Instruments Screen
	}

	public static boolean isWhatIfPriceChangesEnabled() {
		return hasFlagAQ(); // What-If Price Changes
	}

	public static boolean hasOpenPositions() {
		// Unlike Orders & Positions, this needs no order-entry provider.
		return hasFlagAL(); // Open Positions Screen
	}

	public static boolean hasTicketEntry() {
		// Either dev/test or the Eclipse build type alone opens it.
		return isBetaFeatureOn(); // Order Entry Ticket Screen
	}

	public static boolean hasTradeTicket() {
		return isAlphaFeatureOn(); // Trade Ticket Screen
	}

	public static boolean isNonDevFeatureSix() {
		return isDevOrEclipseFeatureSix(); // Market Making Screen
	}

	public static boolean hasMarketMaking() {
		return isDevOrEclipseFeatureSix(); // Market Making Screen
	}

	public static boolean hasRfq() {
		// The shortcut needs dev/test and the Eclipse build type together.
		return isDevOrEclipseFeatureFour(); // Display RFQ Screen
	}

	public static boolean isRequestQuoteEnabled() {
		return isDevOrEclipseFeatureThree(); // Place RFQ Screen; the options menu gates its quote items so
	}

	public static boolean isBlockTradesEnabled() {
		// Eclipse builds pass; dev/test alone needs the feature.
		return isEclipseOrFeatureL(); // Display BT Screen
	}

	public static boolean hasBlockTrades() {
		return isEclipseOrFeatureL(); // Display BT Screen
	}

	public static boolean hasUserDefinedStrategies() {
		return isDevOrEclipseFeatureFive(); // Display UDS Screen
	}

	public static boolean isUdsBuildEnabled() {
		return isDevOrEclipseFeatureFive(); // Display UDS Screen; the options toolbar gates its Build UDS action so
	}

	public static boolean isUdsBuilderEnabled() {
		return isDevOrEclipseFeatureFive(); // Display UDS Screen
	}

	public static boolean hasAccountRiskMonitor() {
		return isDevOrEclipseFeatureSeven(); // Account Risk Monitor Screen
	}

	public static boolean isRiskAccountsEnabled() {
		return isDevOrEclipseFeatureSeven(); // Account Risk Monitor Screen; OrderEntrySettings shows risk accounts by it
	}

	public static boolean hasPositionsRiskMonitor() {
		return isDevOrEclipseFeatureEight(); // Positions Risk Monitor Screen
	}

	public static boolean hasClientPortal() {
		return isDevOrEclipseFeatureNine(); // client portal screen
	}

	public static boolean hasEnltOrdersMonitor() {
		// The three eNLT gates share feature eleven's gate and so cannot differ.
		return isDevOrEclipseFeatureEleven(); // eNLT
	}

	public static boolean isPntFillsEnabled() {
		return isDevOrEclipseFeatureEleven(); // eNLT; the PNT fills row and PNT accounts go by features ten or eleven
	}

	public static boolean isPntAccountsEnabled() {
		return isDevOrEclipseFeatureEleven(); // eNLT
	}

	public static boolean isEfpEnabled() {
		// Both EFP gates, and hasContraOrdersMonitor, share feature ten's gate.
		return isDevOrEclipseFeatureTen(); // EFP
	}

	public static boolean isEfpAccountsEnabled() {
		return isDevOrEclipseFeatureTen(); // EFP
	}

	public static boolean isContingentOrdersEnabled() {
		return isDevOrEclipseFeatureOn(); // Contingent Orders
	}

	public static boolean isAdvancedOrdersEnabled() {
		return isDevOrEclipseFeatureTwo(); // Advanced Contingent Orders
	}

	public static boolean isCareOrderEnabled() {
		return hasFlagAX(); // care orders
	}

	public static boolean isCareEnabled() {
		return hasFlagAX(); // care orders
	}

	public static boolean isCfdRestricted() {
		// No build shortcut applies here.
		return hasFlagAV(); // restrict CFD to market orders
	}

	public static boolean isPreviewForced() {
		return isExtendedFeatureOn(); // enforce order preview
	}

	public static boolean areSpreadChartsEnabled() {
		return hasFlagOne(); // Spread Chart Frames
	}

	public static boolean hasQstHub() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean isHubEnabled() {
		return isEclipseOrFlagAg(); // Access To Hub; the news toolbar gates the same Publish action so
	}

	public static boolean isHubPublishEnabled() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean isHubPublishingEnabled() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean hasHubPublishing() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean isPublishEnabled() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean isPublishingEnabled() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean isPublishAvailable() {
		return isEclipseOrFlagAg(); // Access To Hub
	}

	public static boolean hasExtension() {
		return isDevOrFeatureIAndFlagAe(); // Extensions API
	}

	public static boolean isExtensionEnabled() {
		return isDevOrFeatureIAndFlagAe(); // Extensions API
	}

	public static boolean isExtensionsApiAvailable() {
		return isDevOrFeatureIAndFlagAe(); // Extensions API
	}

	public static boolean isAvailable() {
		return isDevOrFeatureIAndFlagAe(); // Extensions API (ExtensionsApiManager)
	}

	public static boolean hasWebApiJsDemo() {
		return isDevOrFeatureI(); // Web Server API
	}

	public static boolean hasWebApiTests() {
		return isDevOrFeatureI(); // Web Server API
	}

	public static boolean isFxFeatureEnabled() {
		// Product type 50 gives false even in an Eclipse build.
		return isMarketModeN(); // FX quotes
	}

	public static boolean hasAlgoTrading() {
		// Only the Eclipse build type; dev/test alone gives false.
		return isEclipseBuildOnly(); // the Algo Trading page's gate
	}

	public static boolean hasOrderEntry() {
		// Returns the cached provider answer, so it changes only after setFlagMask.
		return hasActiveAccount(); // an order-entry provider
	}

	public static boolean isOptionsAvailable() {
		// False only for product type 50; hasOptions forwards here.
		return isNotBuildCode50(); // ContractField enables options so
	}

	public static boolean hasFeedSource(FeedSource feedSource) {
		return hasProduct(feedSource);
	}

	public static boolean isXlSourceAvailable(DataSource2 ds) {
		return isXsgEnabled(ds);
	}

	// ContractField enables strategies in every build.
	public static boolean isStrategiesAvailable() {
		return true;
	}

	// ContractField's product checks; ContractTypePane reads the same gates for its product types
	// (FX by the FX quotes feature, stocks by the delayed equities feature, the two equity kinds alike).
	public static boolean isStocksAvailable() {
		// Product type 51 gives false; otherwise mode P or an exchange in SymbolRegistry gives
		// true.
		return isMarketAllowedT();
	}

	public static boolean isEquitiesAvailable() {
		return isMarketAllowedT();
	}

	public static boolean isFxAvailable() {
		return isMarketAllowedS();
	}

	public static boolean isEqtOutrightsAvailable() {
		// All four equity availability gates are true unless the product type is 51.
		return isLegacyAllowedU();
	}

	public static boolean isEqtDerivativesAvailable() {
		return isLegacyAllowedU();
	}

	public static boolean isEquityOutrightsAvailable() {
		return isLegacyAllowedU();
	}

	public static boolean isEquityDerivativesAvailable() {
		return isLegacyAllowedU();
	}

	public static boolean isCfdAvailable() {
		return hasAdminFlag(); // CFD exchanges registered
	}

	// EditorField unbinds Shift+Delete under the same gate.
	public static boolean isKeyStrokeOverrideEnabled() {
		return isBuildAllowedAT();
	}

	// The stock and FX quote feeds start by these, as FxQuotesApi does by isMarketOrFeatureM().
	public static boolean isStocksEnabled() {
		// Unlike isStocksAvailable, there is no type 51 check, so an exchange in SymbolRegistry
		// enables this even for type 51.
		return isMarketOrFeatureO();
	}

	public static boolean isFxEnabled() {
		// Likewise, there is no type 51 check; ExchangeRegistry can enable this.
		return isMarketOrFeatureM();
	}

	// "Futures/FX" profit labels follow the FX quotes feature.
	public static boolean hasForex() {
		// hasForex, isFxMode and isFuturesFxEnabled share one gate: false for type 50, else
		// Eclipse or the feature.
		return isFxFeatureEnabled();
	}

	public static boolean isFxMode() {
		return isFxFeatureEnabled();
	}

	public static boolean isFuturesFxEnabled() {
		return isFxFeatureEnabled();
	}

	public static boolean hasOptions() {
		return isOptionsAvailable();
	}

	/**
	 * Frame linking (linked frame groups and their highlight on mouse over) follows the
	 * Window-Link Template feature, under which FrameGroupManager registers frames for linking.
	 */
	public static boolean isLinkingEnabled() {
		// No build shortcut: only the feature decides.
		return hasFlagJ();
	}

	// "Export to Excel File", as the options and depth screens check it for their export items.
	public static boolean hasExcelExport() {
		// No build shortcut, so dev/test builds also need the feature.
		return Provisioning.getInstance().hasFeature(4611686018427387905L);
	}

	// Cancel All Working Orders takes Shift+Delete where the editors and tables release that key.
	public static boolean isAlternateCancelKeyEnabled() {
		return isBuildAllowedAT();
	}

	// Contra orders are claimed as EFP orders (ContraOrderActions needs EFP for the account).
	public static boolean hasContraOrdersMonitor() {
		return isEfpEnabled();
	}

	// Account entitlements: the entitlements theme preview reads the Account Status Screen
	// feature; this gate adds the dev/test or Eclipse build as well.
	public static boolean hasAccountEntitlements() {
		// Outside dev/test and Eclipse builds this is false regardless of features, since
		// isDevOrEclipseAndFlagAm returns before any query.
		return isDevOrEclipseAndFlagAm();
	}

	public static boolean isAccountEntitlementsEnabled() {
		return isDevOrEclipseAndFlagAm();
	}

	// Give-ups load only with an order-entry account and the restricted product (GiveUpManager).
	public static boolean isGiveUpsEnabled() {
		// canUseRestrictedProduct reaches hasProduct, which consults the same cached account
		// answer again.
		return hasActiveAccount() && canUseRestrictedProduct();
	}

	// One-click trading for last, bid & ask, as the options tables place orders by click.
	public static boolean isOneClickTrading() {
		// Needs a provider, paper trading by setting or feature, and the plus feature. It reads
		// the Paper Trading setting, which must be a non-null Boolean.
		return isPaperTradingPlus();
	}

	// The "S." stock popup, beside the FX (alwaysTrueAH) and CFD (alwaysTrueAI) popups.
	public static boolean isStockPopupEnabled() {
		return alwaysTrueAJ();
	}

	// Equity outright products, as ContractField offers equity outrights.
	public static boolean isOutrightEnabled() {
		return isEquityOutrightsAvailable();
	}

	// Scaled orders (scale in/out, trailing, synthetic, iceberg) and hidden quantities are
	// advanced contingent orders; the preview dialogs pair the hidden-quantity setting with it.
	public static boolean isScaledOrdersEnabled() {
		// The scaled, hidden-quantity and iceberg gates share isAdvancedOrdersEnabled, so they
		// cannot differ.
		return isAdvancedOrdersEnabled();
	}

	public static boolean isHiddenQuantityEnabled() {
		return isAdvancedOrdersEnabled();
	}

	public static boolean isIcebergEnabled() {
		return isAdvancedOrdersEnabled();
	}

	// Resetting the ticket after placement belongs to the Order Entry Ticket Screen.
	public static boolean isOrderTicketResetEnabled() {
		// Follows isBetaFeatureOn: dev/test or Eclipse alone suffices.
		return hasTicketEntry();
	}

	/*
	 * Screens whose provisioned feature is not known in this build: they open in dev/test and
	 * Eclipse builds only, as the other dev-only screens.
	 */

	public static boolean hasCharts() {
		return isDevOrEclipseAZ(); // Charts feature beside the charts limit
	}

	public static boolean hasInstrument() {
		// Either dev/test or the Eclipse build type alone opens these four screens; no feature is
		// queried.
		return isDevOrEclipseAF(); // Instrument Screen, its theme page and preview
	}

	public static boolean hasTradingSummary() {
		return isDevOrEclipseAF(); // Trading Summary Screen
	}

	public static boolean hasTradingReport() {
		return isDevOrEclipseAF(); // Trading Report Screen
	}

	public static boolean hasTradingAlgos() {
		return isDevOrEclipseAF(); // Trading Algos Screen
	}

	// The Tools menu adds the Terminal screen in Eclipse builds only (MenuBuilder).
	public static boolean hasTerminal() {
		// Only the Eclipse build type; dev/test alone gives false.
		return isEclipseBuild();
	}
}
