package CVS;

import CVS.ComponentsV2.FontFactory;
import CVS.collections.ObjectListView;
import CVS.theme.ThemeRules;

/**
 * The product's version, build, brand and language, as the product configuration holds them;
 * see {@link ProductConfig}.
 */
public class AppVersion {

    private AppVersion() {
    }

    public static ProductConfig getInstance() {
        return ProductConfig.getInstance();
    }

    // version and build

    public static String getFullVersion() {
        return ProductConfig.getFullVersion();
    }

    public static String getReleaseDate() {
        return ProductConfig.getReleaseDate();
    }

    public static String getApiVersion() {
        return ProductConfig.getApiVersion();
    }

    public static String getSchemaVersion() {
        return ProductConfig.getSchemaVersion();
    }

    public static String getQuotesVersion() {
        return ProductConfig.getQuotesVersion();
    }

    public static String getDefaultQuotesVersion() {
        return ProductConfig.getDefaultQuotesVersion();
    }

    public static VersionType getVersionType() {
        return ProductConfig.getVersionType();
    }

    public static BuildType getBuildType() {
        return ProductConfig.getBuildType();
    }

    public static PlatformType getPlatformType() {
        return ProductConfig.getPlatformType();
    }

    public static boolean isDevelOrTest() {
        return ProductConfig.isDevelOrTest();
    }

    public static boolean isDevelOrTestBuild() {
        return ProductConfig.isDevelOrTest();
    }

    public static boolean isDevelopmentMode() {
        return ProductConfig.isDevel();
    }

    public static boolean isConsoleOrServlet() {
        return ProductConfig.isConsoleOrServlet();
    }

    public static boolean isNotConsoleOnly() {
        return ProductConfig.isNotConsoleOnly();
    }

    // product and brand

    public static int getProductType() {
        return ProductConfig.getProductType();
    }

    public static int getProductId() {
        return ProductConfig.getProductType();
    }

    public static int getBrandId() {
        return ProductConfig.getProductType();
    }

    public static int getEdition() {
        return ProductConfig.getEditionMode();
    }

    public static String getClientCode() {
        return ProductConfig.getClientCode();
    }

    public static String getApplicationName() {
        return ProductConfig.getProductDisplayName();
    }

    public static String getApplicationTitle() {
        return ProductConfig.getDisplayNameTrademarked();
    }

    public static String getDisplayNameWithVersion() {
        return ProductConfig.getDisplayNameWithVersion();
    }

    public static boolean isEquotes() {
        return ProductConfig.isEquotes();
    }

    public static boolean isQtBased() {
        return ProductConfig.isQtBased();
    }

    public static boolean isNotQtBased() {
        return ProductConfig.isNotQtBased();
    }

    public static boolean isQtAgMode() {
        return ProductConfig.isQtAgMode();
    }

    /** The QT brands: they get the system audio and the QT reports. */
    public static boolean isPartnerBrand() {
        return ProductConfig.isQtBased();
    }

    /** The brands that open the customer center screens, with the QT brands. */
    public static boolean isAffiliateBrand() {
        return ProductConfig.isIraBased();
    }

    public static boolean isAdvancedMode() {
        return ThemeRules.isAdvancedMode();
    }

    public static boolean isRestrictedMode() {
        return ThemeRules.isRestrictedMode();
    }

    public static boolean isLicensedFeature() {
        return ProductConfig.isLicensedFeature();
    }

    public static String[] getRanFirmIds() {
        return ProductConfig.getRanFirmIds();
    }

    public static String getDefaultOEFirmId() {
        return ProductConfig.getDefaultOEFirmId();
    }

    /** The banners configured for the product. */
    public static ObjectListView getResourceBundle() {
        return ProductConfig.getAvailableLanguagesList();
    }

    // features

    public static boolean areDoMOnDedicatedServer() {
        return ProductConfig.areDoMOnDedicatedServer();
    }

    public static boolean isInstancesMonitorEnabled() {
        return ProductConfig.isInstancesMonitorEnabled();
    }

    public static boolean isVideoHelpEnabled() {
        return ProductConfig.isVideoHelpEnabled();
    }

    /** The toolbar buttons pass their command on to the video help. */
    public static boolean isActionTextEnabled() {
        return ProductConfig.isVideoHelpEnabled();
    }

    /** Futuresline launched at startup. */
    public static boolean isTradeTasksEnabled() {
        return ProductConfig.isFutureslineAtStartup();
    }

    /** The splash pages published at startup. */
    public static boolean isRemoteStorageEnabled() {
        return ProductConfig.isSplashScreenAtStartup();
    }

    public static boolean isServerSettingsPreferred() {
        return ProductConfig.isServerSettingsPreferred();
    }

    public static boolean prefersServerSettings() {
        return isServerSettingsPreferred();
    }

    public static int getDdeUpdateInterval() {
        return ProductConfig.getDdeUpdateInterval();
    }

    // language

    public static Language getLanguage() {
        return ProductConfig.getLanguage();
    }

    public static void setLanguage(Language language) {
        ProductConfig.setLanguage(language);
    }

    public static Language[] getLanguages() {
        return ProductConfig.getLanguages();
    }

    public static String getLanguageName(Language language) {
        return ProductConfig.getLanguageName(language);
    }

    /** The general font size of the current language. */
    public static int getFontSize() {
        return FontFactory.getLanguageFontSize(ProductConfig.getLanguage());
    }
}
