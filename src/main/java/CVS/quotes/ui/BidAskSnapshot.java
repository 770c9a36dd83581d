/*
 * Splits a view of ItemStore entries into two lists through an ObjectListPartition that uses this
 * object as its predicate, so each entry is classed by its isDirty flag. Callers read the top and
 * no-bid-ask views and must call release to free the partition.
 */
package CVS.quotes.ui;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.collections.ObjectPredicate;
import CVS.collections.ObjectListPartition;

class BidAskSnapshot extends LifecycleObject implements ObjectPredicate {

    private ObjectListPartition contracts;

    public BidAskSnapshot(ObjectListView source) {
        contracts = new ObjectListPartition(source, this);
    }

    @Override
    public void release() {

        // Returns early once isReleased2 reports true, so a second call does not release the
        // partition again.
        if (isReleased2()) {
            return;
        }

        contracts.release();

        super.release();

    }

    public boolean isActive(ItemStore item) {
        return item.isDirty();
    }

    public ObjectListView getTopContracts() {
        return contracts.getTail();
    }

    public ObjectListView getNoBidAskContracts() {
        return contracts.getHead();
    }

    // implementation of ObjectPredicate

    @Override
    public boolean test(Object obj) {
        return isActive((ItemStore) obj);
    }

}
