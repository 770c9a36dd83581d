/*
 * Holds two object lists, all items and the selected ones, which are released together with this
 * object; a second release returns early through isReleased2.
 */
package CVS.contract;

import java.util.Objects;

class ItemLists extends CVS.LifecycleObject {

    public CVS.collections.ObjectList items;

    public CVS.collections.ObjectList selectedItems;

    public ItemLists(ContractSearch2 searchItem) {
        super();
        items = new CVS.collections.ObjectList();
        selectedItems = new CVS.collections.ObjectList();
        Objects.requireNonNull(searchItem);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        items.release();
        selectedItems.release();
        super.release();
    }
}
