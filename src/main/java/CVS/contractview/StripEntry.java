/*
 * Holds a named strip and its leg list. A null list becomes an empty one, so getLegs always yields
 * a view, and release frees the list only once.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class StripEntry extends LifecycleObject {
    private String name;
    private ObjectList legs;

    public StripEntry(String name, ObjectList legs) {
        this.name = name;
        this.legs = legs == null ? new ObjectList(0) : legs;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        legs.release();
        super.release();
    }

    public String getName() {
        return name;
    }

    public ObjectListView getLegs() {
        return legs.getView();
    }
}
