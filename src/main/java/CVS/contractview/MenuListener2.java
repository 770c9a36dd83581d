package CVS.contractview;

/**
 * Told by the data descriptor menu about the item the user picks and the links the user opens.
 */
public interface MenuListener2 {

    /**
     * An item was selected or unselected.
     * @param item the item
     * @param isOn true if the item was selected
     */
    void onSelect(SelectionItem item, boolean isOn);

    /**
     * A link entry was picked.
     * @param link the link to open
     */
    void onLink(ProductLink link);
}
