package CVS.q.v.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PositionType;
import CVS.q.v.positions.Position2;
import CVS.q.v.positions.ProductPositionManager;
import CVS.util.Sorter;

/**
 * Sorted list of open positions for an internal product account that can
 * be displayed as a table.
 */
class PositionModel extends LifecycleObject {
    /**
     * Shared empty result returned for every category that has no positions.
     */
    private static final Position2[] NO_POSITIONS = new Position2[0];

    private PositionEntry account;
    private ObjectList positions;
    private CategoryRange[] ranges;
    private ObjectList listeners;

    public PositionModel(ProductPositionManager manager) {
        super();
        account = manager.getProduct();
        positions = new ObjectList(1);
        load(manager);

        // listener list
        listeners = new ObjectList(2);
    }

    public void release() {
        if(isReleased2())
            return;

        listeners.release();
        // Released under the instance lock so a synchronized reader never sees the list
        // mid-release.
        synchronized(this) {
            positions.release();
        }
        super.release();
    }

    ///////////////////////////////////////////////////////////////
    // Public functions
    ///////////////////////////////////////////////////////////////

    public PositionEntry getAccount() {
        return account;
    }

    public void reload(ProductPositionManager manager) {
        // reload the list of positions
        load(manager);
        // notify listeners
        synchronized(listeners) {
            for(int i = 0; i < listeners.size(); ++i) {
                PositionListener l = (PositionListener)listeners.get(i);
                l.refresh();
            }
        }
    }

    public void notifyPositionChanged(Position2 position) {
        // see if the position belongs to this list
        if(indexOf(position)<0)
            return;
        synchronized(listeners) {
            for(int i = 0; i < listeners.size(); ++i) {
                PositionListener l = (PositionListener)listeners.get(i);
                l.onPositionChanged(position);
            }
        }
    }

    /**
     * Every non-option contract counts as FUTURES; for options any side other than BUY is a sale
     * and any type other than C is a put.
     */
    public PositionType categoryOf(Position2 position) {
        if(position.getInstrument() instanceof ContractDetails) {
            ContractDetails instrument = (ContractDetails)position.getInstrument();
            CVS.order.Side side = position.getSide();
            if(instrument.getOptionType()==OptionType.C) {
                if(side== CVS.order.Side.BUY) return PositionType.BUY_CALL;
                else return PositionType.SELL_CALL;
            } else {
                if(side== CVS.order.Side.BUY) return PositionType.BUY_PUT;
                else return PositionType.SELL_PUT;
            }
        } else {
            return PositionType.FUTURES;
        }
    }

    /**
     * Offset of the position inside its category block, or -1 if the category is empty or lacks
     * it. Example: range 4..7 with a match at index 6 gives 2.
     */
    public synchronized int indexInCategory(Position2 position, PositionType type) {
        int result = -1;
        CategoryRange range = ranges[type.ordinal()];
        if(range.start<0 || range.end<range.start)
            return result;
        int i = range.start;
        while(i<=range.end) {
            Position2 j = (Position2)positions.get(i);
            if(j == position) {
                return i-range.start;
            }
            ++i;
        }
        return result;
    }

    public synchronized int indexOf(Position2 position) {
        return positions.indexOf(position);
    }

    ///////////////////////////////////////////////////////////////
    // Private functions
    ///////////////////////////////////////////////////////////////

    /**
     * Re-read the list of positions from the internal product.
     */
    private void load(ProductPositionManager manager) {
        // The source is copied under its own lock, then sorted and indexed without holding this
        // model's lock; only the swap is synchronized, so readers see positions and ranges
        // together.
        ObjectList list = new ObjectList();
        // lock the list of positions and make a copy
        ObjectListView source = manager.getPositions();
        synchronized(source) {
            list.addAll(source);
        }
        // sort the copy
        Sorter.sort(list, new PositionComparator(this));
        // build category index
        CategoryRange[] newRanges = buildRanges(list.getView());
        synchronized(this) {
            // replace positions
            positions.clear();
            positions.addAll(list.getView());
            ranges = newRanges;
        }
        list.release();
    }

    public synchronized int size() {
        return positions.size();
    }

    public synchronized Position2 positionAt(int index) {
        return (Position2)positions.get(index);
    }

    /**
     * Positions of the given category in the list of open positions.
     */
    public synchronized Position2[] positionsIn(PositionType type) {
        CategoryRange range = ranges[type.ordinal()];
        if(range.start<0 || range.end<range.start)
            return NO_POSITIONS;
        // Bounds are inclusive: range 3..5 yields three positions.
        Position2[] result = new Position2[range.end-range.start+1];
        for(int i = range.start; i <= range.end; ++i)
            result[i-range.start] = (Position2)positions.get(i);
        return result;
    }

    /**
     * One range per PositionType ordinal, -1/-1 when the category is empty. Example: categories A,
     * A, B give A 0..1 and B 2..2.
     */
    private CategoryRange[] buildRanges(ObjectListView source) {
        CategoryRange[] result = new CategoryRange[PositionType.values().length];
        for(int i = 0; i < result.length; ++i) {
            result[i] = new CategoryRange(this);
            result[i].start = -1;
            result[i].end = -1;
        }
        for(int i = 0; i < source.size(); ++i) {
            Position2 j = (Position2)source.get(i);
            PositionType k = categoryOf(j);
            CategoryRange range = result[k.ordinal()];
            // The first hit fixes start and every hit moves end; contiguity comes from the sort
            // order, not from this loop.
            if(range.start<0)
                range.start = i;
            range.end = i;
        }
        return result;
    }

    public void addListener(PositionListener configuration) {
        listeners.add(configuration);
    }

    public void removeListener(PositionListener configuration) {
        listeners.removeIdentity(configuration);
    }
}
