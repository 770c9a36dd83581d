package CVS.contractview;

/**
 * The fonts of the data descriptor menu: category headers and the entries of their popups.
 */
enum FontKey {
    CATEGORY,
    CATEGORY_MOUSE_OVER,
    CATEGORY_SELECTED,
    GROUP,
    ITEM,
    ITEM_DISABLED,
    ITEM_SELECTED
}
