package CVS.history.dropdown;

/**
 * Implemented by the pad's owner to react to list changes and clicks.
 */
public interface DropdownPadListener {

    /**
     * Indicate that the content has changed, and
     * that the panel must be updated.
     */
    void listChanged();

    /**
     * An item has been selected.
     * 
     * @param item The selected item.
     */
    void itemSelected(DropdownPadItem item);
}
