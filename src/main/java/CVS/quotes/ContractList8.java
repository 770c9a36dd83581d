/*
 * Keeps the contracts of one quote registry in a sorted list and exposes them by index. Adding,
 * removing and clearing are package-only, so entries change only through the owning registry,
 * while size and get are public for reading.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract2.Contract;

/**
 * List of the contracts held by a {@link QuoteRegistry2}.
 */
public class ContractList8 extends LifecycleObject {


    /**
     * Holds contracts as plain objects, so get casts each entry back to Contract.
     */
    private SortedList core;


    /**
     * The owner is only checked for null and is not stored; a null owner throws before the list is
     * built.
     */
    ContractList8(QuoteRegistry2 master) {
        if (master == null) throw new NullPointerException();
        this.core = new SortedList();
    } //ContractList8(QuoteRegistry2)


    ContractList8(QuoteRegistry2 master, int capacity) {
        if (master == null) throw new NullPointerException();
        this.core = new SortedList(capacity);
    } //ContractList8(QuoteRegistry2, int)


    @Override
    protected void release() {
        // Guard makes a second release a no-op, so the underlying list is released at most once.
        if (isReleased2()) return;
        core.release();
        super.release();
    } //release()


    public int size() {
        return core.size();
    } //size()


    public Contract get(int index) {
        return (Contract) core.get(index);
    } //get(int)


    void add(Contract toInsert) {
        core.add(toInsert);
    } //add(Contract)


    void remove(Contract quote) {
        core.remove(quote);
    } //remove(Contract)


    void clear() {
        core.clear();
    } //clear()


} //ContractList8
