package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * A named group of menu entries, shown as a submenu.
 */
class GroupItem extends MenuNode {
    private final ObjectList items;

    GroupItem(String name, ObjectList items) {
        super(name);
        this.items = (items == null) ? new ObjectList(0) : items;
    }

    public ObjectListView getItems() {
        return items.getView();
    }
}
