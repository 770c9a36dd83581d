/*
 * Collects one row per strip entry that has a contract for one month-and-year key, and tracks
 * month bounds taken from those entries' legs. StripsBuilder creates one bucket per key and feeds
 * it through addLeg. It then reads the bucket's high, low, key and rows, and releases it.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;

class StripBucket extends LifecycleObject {
    private StripKey key;
    FutureMonthCode high;
    FutureMonthCode low;
    private ObjectList legs;

    public StripBucket(StripsBuilder owner, StripKey key) {
        super();
        Objects.requireNonNull(owner);
        this.key = key;
        this.legs = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        legs.release();
        super.release();
    }

    public void addLeg(StripEntry entry, StripLegSpec leg, Contract quote) {
        // check if this item is already in the list
        for (int i = 0; i < legs.size(); i++) {
            StripRow item = (StripRow) legs.get(i);
            if (item.getName().equals(entry.getName())) {
                return;
            }
        }
        StripLegSpec last = (StripLegSpec) entry.getLegs().last();
        // take the bound of the entry's last leg if low is unset or this bound is lower
        if (low == null || last.getBound().getMonthNumber() < low.getMonthNumber()) {
            low = last.getBound();
        }
        // The first accepted leg always sets high. Later legs lower it only when the entry's first
        // leg bound is below its last leg bound.
        if (high == null) {
            high = leg.getBound();
        } else {
            StripLegSpec ceil = ((StripLegSpec) entry.getLegs().first());
            // Example: high is month 6, the entry's legs run from month 3 to month 9, and this
            // leg's bound is month 4, so high drops to 4. An entry running from 9 to 3 leaves high
            // as it is.
            if (ceil.getBound().getMonthNumber() < last.getBound().getMonthNumber()) {
                if (leg.getBound().getMonthNumber() < high.getMonthNumber()) {
                    high = leg.getBound();
                }
            }
        }
        // add the item
        StripRow map = new StripRow(entry.getName(), quote);
        legs.add(map);
    }

    public StripKey getKey() {
        return key;
    }

    public ObjectListView getLegs() {
        return legs.getView();
    }

    public FutureMonthCode getHigh() {
        return high;
    }

    public FutureMonthCode getLow() {
        return low;
    }
}
