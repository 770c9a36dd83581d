/*
 * Wraps a SortedList of commodity contracts that QuoteCache keeps as an index beside its quote
 * map. Reading by size and position is public; adding, removing and clearing are package-private,
 * and QuoteCache calls them together with each change to its map. The owner argument is only
 * checked for null and is not kept.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.ComContract;

import java.util.Objects;

/**
 * List of commodity contracts tracked by the quote cache.
 */
public class CommodityList extends LifecycleObject {

    private SortedList commodities;

    CommodityList(QuoteCache owner) {
        super();
        Objects.requireNonNull((Object) owner);
        this.commodities = new SortedList();
    }

    CommodityList(QuoteCache owner, int initSize) {
        super();
        Objects.requireNonNull((Object) owner);
        this.commodities = new SortedList(initSize);
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        commodities.release();
        super.release();
    }

    public int size() {
        return commodities.size();
    }

    public ComContract getCommodity(int index) {
        return (ComContract) commodities.get(index);
    }

    void addCommodity(ComContract contract) {
        commodities.add(contract);
    }

    void removeCommodity(ComContract contract) {
        commodities.remove(contract);
    }

    void clearCommodities() {
        commodities.clear();
    }
}
