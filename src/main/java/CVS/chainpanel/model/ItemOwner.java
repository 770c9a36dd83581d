package CVS.chainpanel.model;

/**
 * Interface for an owner of dropdown items.
 * <p>
 * Implementers are notified when the selection
 * of their child items is changed.
 */
public interface ItemOwner
{
    /**
     * Called when the {@code item} is selected
     * or deselected.
     */
    void onItemSelected(DropdownItem2 item);

}
