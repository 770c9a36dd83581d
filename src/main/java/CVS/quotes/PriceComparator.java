/*
 * Orders volume buckets by price with the contract's own value comparison, so sorting follows that
 * contract's price order.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * A comparator of volume/trades buckets.
 *
 */
class PriceComparator implements ObjectComparator {
    private Contract instrument;

    PriceComparator(VolumeTracker tracker, Contract instrument) {
        Objects.requireNonNull(tracker);
        this.instrument = instrument;
        }

    @Override
    public int compare(Object o1, Object o2) {
        try {
            VolumeBucket lhs = (VolumeBucket) o1;
            VolumeBucket rhs = (VolumeBucket) o2;
            // Any failure, such as a non-bucket argument, counts as equal (0).
            return instrument.compareValues(lhs.getPrice(), rhs.getPrice());
            }
        catch (Throwable e) { return 0; }
        }
    }
