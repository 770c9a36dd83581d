package CVS.contract;

import CVS.collections.ObjectListView;

/**
 * Set of weighted Contract instances.
 */
public class ContractSet extends CVS.LifecycleObject {

    private CVS.collections.ObjectList items;

    /**
     * Constructs a set of weighted Contracts.
     */
    public ContractSet( ObjectListView items ) {
        // The list is sized exactly to the given items.
        this.items = new CVS.collections.ObjectList( items.size() );
        this.items.addAll( items );
    }

    /**
     * Releases any resources held.
     */
    @Override
    public void release() {
        // Repeated release calls return early, so the items are released only once.
        if( isReleased2() ) {
            return;
        }

        items.release();
        super.release();
    }

    public ObjectListView getItems() {
        return items.getView();
    }

}
