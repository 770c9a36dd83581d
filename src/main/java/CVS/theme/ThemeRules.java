package CVS.theme;

import CVS.ProductConfig;

import java.awt.Color;

/**
 * Rules for determining how to appear themed.
 * Product types are compared by the numeric codes of {@link ProductConfig#getProductType()}.
 */
public class ThemeRules {

    /**
     * Returns whether or not premium features are enabled.
     */
    public static final boolean isPremiumMode() {
        // True for product types 46, 40 and 42. isPlusMode, isProMode, isExtendedMode,
        // isSupportedMode, isCoreMode, isFeatureMode and isPreviewMode test the same set.
        int productType = ProductConfig.getProductType();
        return (productType == 46 ||
                productType == 40 ||
                productType == 42
        );
    }

    /**
     * Returns whether or not trial features are enabled.
     */
    public static final boolean isTrialMode() {
        // True only for type 39. isBasicTrial and isBasicTrialAlt test the same type, and
        // isNotTrialMode is the negation.
        return (ProductConfig.getProductType() == 39);
    }

    /**
     * Returns whether or not plus mode enabled.
     */
    public static final boolean isPlusMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 			||
                productType == 40 		||
                productType == 42
        );
    }

    /**
     * Returns whether or not pro mode enabled.
     */
    public static final boolean isProMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 			||
                productType == 40 		||
                productType == 42
        );
    }

    /**
     * Returns whether or not top tier mode enabled.
     */
    public static final boolean isTopTierMode() {
        // The only check that accepts type 42 alone.
        return (	ProductConfig.getProductType() == 42
        );
    }

    /**
     * Returns whether or not always enabled.
     *
     * @return True, always.
     */
    public static final boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * Returns the standard colors.
     *
     * @return the standard colors.
     */
    public static final ThemeSet standardColors() {
        // Disabled, with the default colors, unless the type is 46, 40 or 42. Only type 46 changes
        // the secondary color.
        boolean enabled = false;
        Color primary = Color.WHITE;
        Color secondary = new Color(255, 164, 142);
        Color border = Color.BLACK;

        int productType = ProductConfig.getProductType();

        if (productType == 46) {
            enabled = true;
            secondary = new Color(59, 181, 255);
        } else if (productType == 40) {
            enabled = true;
        } else if (productType == 42) {
            enabled = true;
        }

        // The local secondary goes into the ThemeSet primary slot, so ThemeSet.primary() returns
        // it, and the local primary ends up as secondary().
        return (new ThemeSet(enabled, secondary, primary, border));
    }

    /**
     * Returns the mode label.
     *
     * @return the mode label.
     */
    public static final String modeLabel() {
        // Order matters here. The Asian edition sets "Quantity", but types 46, 40 and 42 then
        // reset the label to "Yes".
        String result = "Yes";

        if (ProductConfig.isAsianEdition()) {
            result = "Quantity";
        }

        int productType = ProductConfig.getProductType();

        if (productType == 46 ||
                productType == 40 ||
                productType == 42
        ) {
            result = "Yes";
        }

        return result;
    }

    /**
     * Returns the layout version.
     *
     * @return the layout version.
     */
    public static final LayoutVersion defaultVersion() {
        return LayoutVersion.V2;
    }

    /**
     * Returns whether or not advanced mode enabled.
     */
    public static final boolean isAdvancedMode() {
        // Types 40 and 42 only. isMidTierMode, isMidTierAltMode, isHighMode, isHighAltMode and
        // isUpperMode test the same pair.
        int productType = ProductConfig.getProductType();
        return (productType == 40 ||
                productType == 42
        );
    }

    public static final boolean isBasicTrial() {
        return (ProductConfig.getProductType() == 39);
    }

    public static final boolean isBasicTrialAlt() {
        return (ProductConfig.getProductType() == 39);
    }

    public static final boolean isMidTierMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 40 			||
                productType == 42
        );
    }

    public static final boolean isMidTierAltMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 40 			||
                productType == 42
        );
    }

    /**
     * Returns whether or not legacy mode enabled.
     */
    public static final boolean isLegacyMode() {
        // Types 46 and 40 without 42. isRestrictedMode and isLimitedMode test the same pair.
        int productType = ProductConfig.getProductType();
        return (	productType == 46 			||
                productType == 40
        );
    }

    /**
     * Returns whether or not extended mode is enabled.
     */
    public static final boolean isExtendedMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46            ||
                productType == 40 		||
                productType == 42);
    }

    /**
     * Returns whether or not supported features are enabled.
     */
    public static final boolean isSupportedMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 		||
                productType == 40 		||
                productType == 42
        );
    }

    /**
     * Returns whether or not restricted features are enabled.
     */
    public static final boolean isRestrictedMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 		||
                productType == 40
        );
    }

    /**
     * Returns whether or not limited features are enabled.
     */
    public static final boolean isLimitedMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 		||
                productType == 40
        );
    }

    /**
     * Returns the positive colors.
     *
     * @return the positive colors.
     */
    public static final HighlightColors positiveColors() {
        boolean enabled = false;
        Color primary = new Color(191, 228, 246);		// default
        Color secondary = Color.BLACK;

        int productType = ProductConfig.getProductType();

        // Types 46 and 40 keep the default primary, while 42 switches it to (204, 255, 204).
        // neutralColors and alertColors follow this pattern, alertColors from its own default.
        if (productType == 46 			||
                productType == 40) 	{
            enabled = true;
        } else if (productType == 42) {
            enabled = true;
            primary = new Color(204, 255, 204);
        }

        return (new HighlightColors(enabled, primary, secondary));
    }

    /**
     * Returns the negative colors.
     *
     * @return the negative colors.
     */
    public static final HighlightColors negativeColors() {
        boolean enabled = false;
        Color primary = new Color(242, 183, 183);
        Color secondary = Color.BLACK;

        int productType = ProductConfig.getProductType();

        // Only the enabled flag depends on the type; the colors are the same for all.
        // warningColors is identical.
        if (productType == 46 			||
                productType == 40 		||
                productType == 42) {
            enabled = true;
        }

        return (new HighlightColors(enabled, primary, secondary));
    }

    /**
     * Returns the neutral colors.
     *
     * @return the neutral colors.
     */
    public static final HighlightColors neutralColors() {
        boolean enabled = false;
        Color primary = new Color(191, 228, 246);		// default
        Color secondary = Color.BLACK;

        int productType = ProductConfig.getProductType();

        if (productType == 46 			||
                productType == 40) 	{
            enabled = true;
        } else if (productType == 42) {
            enabled = true;
            primary = new Color(204, 255, 204);
        }

        return (new HighlightColors(enabled, primary, secondary));
    }

    /**
     * Returns the warning colors.
     *
     * @return the warning colors.
     */
    public static final HighlightColors warningColors() {
        boolean enabled = false;
        Color primary = new Color(242, 183, 183);
        Color secondary = Color.BLACK;

        int productType = ProductConfig.getProductType();

        if (productType == 46 			||
                productType == 40 		||
                productType == 42) {
            enabled = true;
        }

        return (new HighlightColors(enabled, primary, secondary));
    }

    /**
     * Returns the info colors.
     *
     * @return the info colors.
     */
    public static final ColorPair infoColors() {
        Color primary = new Color(191, 228, 246);		// default
        Color secondary = Color.BLACK;

        return (new ColorPair(primary, secondary));
    }

    /**
     * Returns the accent colors.
     *
     * @return the accent colors.
     */
    public static final ColorPair accentColors() {
        Color primary	 = new Color(204, 255, 204);
        Color secondary	 = Color.BLACK;

        // Type 42 swaps the accent to (191, 228, 246), the color infoColors always returns.
        if (ProductConfig.getProductType() == 42) {
            primary = new Color(191, 228, 246);
        }

        return (new ColorPair(primary, secondary));
    }

    /**
     * Returns whether or not the product is set to the core version.
     *
     * @return True, if set to the core version.
     */
    public static final boolean isCoreMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 			||
                productType == 40 		||
                productType == 42
        );
    }

    public static final boolean isNotDemoMode() {
        // True for every type except 18.
        return (ProductConfig.getProductType() != 18);
    }

    public static final boolean isFeatureMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 46 		||
                productType == 40 	||
                productType == 42
        );
    }

    public static final boolean isPreviewMode() {
        int productType = ProductConfig.getProductType();
        return (
                productType == 46 		||
                productType == 40 	||
                productType == 42
        );
    }

    public static final HighlightColors alertColors() {
        boolean enabled = false;
        Color primary = new Color(207, 223, 250);		// default
        Color secondary = Color.BLACK;

        int productType = ProductConfig.getProductType();

        if (productType == 46 			||
                productType == 40)						 {
            enabled = true;
        } else if (productType == 42) {
            enabled = true;
            primary = new Color(204, 255, 204);
        }

        return (new HighlightColors(enabled, primary, secondary));
    }

    /**
     * Returns whether or not high mode enabled.
     */
    public static final boolean isHighMode() {
        int productType = ProductConfig.getProductType();
        return (productType == 40 ||
                productType == 42
        );
    }

    public static final boolean isHighAltMode() {
        int productType = ProductConfig.getProductType();
        return (productType == 40 ||
                productType == 42
        );
    }

    public static final boolean isNotTrialMode() {
        return (ProductConfig.getProductType() != 39);
    }

    /**
     * Returns whether or not upper tier enabled.
     */
    public static final boolean isUpperMode() {
        int productType = ProductConfig.getProductType();
        return (	productType == 40 		||
                productType == 42
        );
    }


    public static final boolean isUnlockedMode() {

        boolean result  = true;

        int productType = ProductConfig.getProductType();
        boolean asianEdition = ProductConfig.isAsianEdition();

        // Outside the Asian edition this is always true. Inside it, only type 46 stays unlocked.
        if (asianEdition && productType != 46) {
            result = false;
        }

        return result;
    }

    public static final boolean hasExtendedAccess() {

        boolean result  = false;

        // Development and test builds pass whatever the product type is. Otherwise only type 50
        // passes.
        if (ProductConfig.isDevelOrTest()) {
            result = true;
        } else if (ProductConfig.getProductType() == 50) {
            result = true;
        }

        return result;
    }

    public static final boolean isSpecialMode() {
        boolean result  = false;

        // Type 50 only, without the development and test exception of hasExtendedAccess.
        if (ProductConfig.getProductType() == 50) {
            result = true;
        }

        return result;
    }
}
