/*
 * Wraps a SortedList of formula instruments, giving indexed, typed access plus add, remove and
 * clear. Its release frees the list at most once, guarded by isReleased2.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.FormulaInstrument;

import java.util.Objects;

public class ContractList3 extends LifecycleObject {

    private SortedList contracts;

    /**
     * The QuoteMap argument is null-checked but not kept; only the optional capacity shapes the
     * list.
     */
    ContractList3(QuoteMap aMap) {
        super();
        Objects.requireNonNull(aMap);
        contracts = new SortedList();
    }

    ContractList3( QuoteMap aMap,int capacity ) {
        super();
        Objects.requireNonNull(aMap);
        contracts = new SortedList(capacity);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        contracts.release();
        super.release();
    }

    public int size() {
        return contracts.size();
    }

    public FormulaInstrument getContract(int index) {
        return (FormulaInstrument) contracts.get(index);
    }

    void add(FormulaInstrument instrument) {
        contracts.add(instrument);
    }

    void remove(FormulaInstrument instrument) {
        contracts.remove(instrument);
    }

    void clear() {
        contracts.clear();
    }
}
