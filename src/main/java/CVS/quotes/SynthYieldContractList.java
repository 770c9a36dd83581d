/*
 * Holds the contracts of a SynthYieldQuoteMap in a SortedList so callers can walk them by index.
 * The owning map adds, removes and clears contracts here at the same time as it changes its quote
 * table. The map passed to the constructors is only checked for null.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.GoContract;

import java.util.Objects;

public class SynthYieldContractList extends LifecycleObject
{
    private SortedList contractStore;

    SynthYieldContractList(SynthYieldQuoteMap quoteMap)
    {
        super();

        Objects.requireNonNull(quoteMap);
        this.contractStore = new SortedList();
    }

    SynthYieldContractList(SynthYieldQuoteMap quoteMap, int size)
    {
        super();
        Objects.requireNonNull(quoteMap);
        contractStore = new SortedList(size);
    }

    @Override
    protected void release()
    {
        // Skips the work when isReleased2 reports the object already released, so repeated calls
        // don't release the backing list again.
        if (isReleased2()) return;

        contractStore.release();
        super.release();
    }

    public int size()
    {
        return contractStore.size();
    }

    public GoContract getContract(int index)
    {
        // Casts the stored element back to GoContract; elements only enter through addContract,
        // which takes a GoContract.
        return (GoContract)contractStore.get(index);
    }

    void addContract(GoContract symbol)
    {
        contractStore.add(symbol);
    }

    void removeContract(GoContract symbol)
    {
        contractStore.remove(symbol);
    }

    void clearContracts()
    {
        contractStore.clear();
    }
}
