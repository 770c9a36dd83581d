package CVS.contractview;

/**
 * Receives the choices made in the category popups of a data descriptor menu.
 */
interface ItemSelector {

    /** An item of the category was picked; append tells whether the change goes to undo/redo. */
    void select(MenuCategory category, QuoteItem item, boolean append);

    /** Whether the item is the current selection. */
    boolean isSelected(QuoteItem item);

    /** A link entry was picked. */
    void openLink(ProductLink link);
}
