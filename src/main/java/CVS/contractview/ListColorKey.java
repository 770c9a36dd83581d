package CVS.contractview;

/**
 * The color keys used to paint categories, items, groups and popups.
 * 
 */
public enum ListColorKey {
    /** Category foreground color. */
    CATEGORY_FOREGROUND,
    /** Category background color. */
    CATEGORY_BACKGROUND,
    /** Mouse over category color. */
    CATEGORY_MOUSE_OVER_FOREGROUND,
    /** Mouse over background color. */
    CATEGORY_MOUSE_OVER_BACKGROUND,
    /** Selected category color. */
    CATEGORY_SELECTED_FOREGROUND,
    /** Category border color. */
    CATEGORY_BORDER,
    /** Entry foreground color. */
    ITEM_FOREGROUND,
    /** Mouse over entry color. */
    ITEM_MOUSE_OVER_FOREGROUND,
    /** Disabled entry color. */
    ITEM_DISABLED_FOREGROUND,
    /** Group entry color. */
    GROUP_FOREGROUND,
    /** Group background color. */
    GROUP_BACKGROUND,
    /** Popup entry background color. */
    POPUP_BACKGROUND,
    /** Popup border color. */
    POPUP_BORDER;
}
