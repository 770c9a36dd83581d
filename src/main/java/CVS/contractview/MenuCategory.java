package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * A category of the data descriptor menu: its key (kept in saved descriptors), its display name
 * and its entries (MenuNode).
 */
class MenuCategory {
    private final String key;
    private final String name;
    private final ObjectList items;

    MenuCategory(String key, String name, ObjectList items) {
        this.key = key;
        this.name = name;
        this.items = (items == null) ? new ObjectList(0) : items;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public ObjectListView getItems() {
        return items.getView();
    }

    void release() {
        items.release();
    }
}
