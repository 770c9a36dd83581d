package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * The categories of a data descriptor menu, in menu order.
 */
class MenuBuilder {
    private final ObjectList categories = new ObjectList(4);

    public void add(MenuCategory category) {
        categories.add(category);
    }

    public ObjectListView getCategories() {
        return categories.getView();
    }

    public void release() {
        for (int i = 0; i < categories.size(); i++) {
            ((MenuCategory) categories.get(i)).release();
        }
        categories.release();
    }
}
