package CVS.entitlements;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

/**
 * Describes one connection in tabbed holder container.
 * Connection is the underlying data model for each tab.
 *
 */
class ConnectionNode extends LifecycleObject {

    /**
     * Initializes connection node.
     */
    public ConnectionNode() {
    }

    /**
     * The isReleased2() guard makes repeated release calls reach super.release() at most once.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * Gets the name of node to be displayed
     * in enclosing tabbed container.
     *
     * @return node name string
     */
    public String getTitle() {
        return "Connection";
    }

    /**
     * Gets specific data associated with node.
     *
     * @return object list view
     */
    public ObjectListView getInfo() {
        // This node carries no data: getInfo always returns null and setInfo discards its
        // argument.
        return null;
    }

    /**
     * Associates specified data with connection node.
     *
     * @param info object list view
     */
    public void setInfo(ObjectListView info) {
    }
}
