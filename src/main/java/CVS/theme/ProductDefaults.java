package CVS.theme;

/**
 * Defaults of the order entry settings that depend on the product. The order entry features
 * below are on by default in the full editions (see ThemeRules.isExtendedMode); the preview focus
 * and the layout version come from ThemeRules.
 */
public class ProductDefaults {

    public static boolean isStlEnabled() {
        return ThemeRules.isExtendedMode();
    }

    public static boolean isFavoriteAccountsEnabled() {
        return ThemeRules.isExtendedMode();
    }

    public static boolean isFavoriteAccountsPadEnabled() {
        return ThemeRules.isExtendedMode();
    }

    public static boolean isForceSobRejectPopups() {
        return ThemeRules.isExtendedMode();
    }

    public static boolean isSubmitFromSpecialInstructions() {
        return ThemeRules.isExtendedMode();
    }

    public static boolean isFunctionKeyShortcutsEnabled() {
        return ThemeRules.isExtendedMode();
    }

    /**
     * The button of the order preview that has the focus first: "Yes" or "Quantity".
     */
    public static String getDefaultPreviewFocus() {
        return ThemeRules.modeLabel();
    }

    public static LayoutVersion getDefaultLayoutVersion() {
        return ThemeRules.defaultVersion();
    }
}
