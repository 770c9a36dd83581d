/*
 * Keeps an ordered, synchronized list of contracts that may hold gaps: a null passed to add is
 * stored as a private sentinel object and read back as null by getItem, and release frees the
 * backing list only on its first call.
 */
package CVS.contract.lookup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

public class ContractList2 extends LifecycleObject
        implements CVS.contract.lookup.ContractList {
    private ObjectList contracts;
    /**
     * Stands in for null entries so the backing list never receives null; getItem compares by
     * identity to map it back.
     */
    private Object sentinel = new Object();

    public ContractList2() {
        this(null);
    }

    public ContractList2(ObjectListView view) {
        if (view != null) {
            contracts = new ObjectList(view.size());
            contracts.addAll(view);
        } else {
            contracts = new ObjectList(0);
        }
    }

    @Override
    public synchronized void release() {
        if (this.isReleased2()) {
            return;
        }

        contracts.release();
        super.release();
    }

    @Override
    public synchronized int size() {
        return contracts.size();
    }

    @Override
    public synchronized Contract getItem(int i) {
        Object o = contracts.get(i);

        if ((o == null) || (o == sentinel)) {
            return null;
        } else {
            return (Contract) o;
        }
    }

    public synchronized void add(Contract c) {
        if (c == null) {
            contracts.add(sentinel);
        } else {
            contracts.add(c);
        }
    }
}
