/*
 * Holds a named, ordered list of TestTask items, owns them, and releases them together with the
 * scenario.
 */
package CVS.contingencies;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class Scenario extends LifecycleObject {
    private String name;
    private ObjectList items;

    public Scenario(String name) {
        this.name = name;
        this.items = new ObjectList(1);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        // The lock keeps other code synchronizing on the list out while tasks are released and the
        // list is disposed.
        synchronized (items) {
            for (int i = 0; i < items.size(); i++)
                ((TestTask) items.get(i)).release();
            items.release();
        }

        super.release();
    }

    public String getName() {
        return name;
    }

    public void addItem(TestTask task) {
        items.add(task);
    }

    /**
     * Hands out a view of the list instead of the list itself.
     */
    public ObjectListView getItems() {
        return items.getView();
    }
}
