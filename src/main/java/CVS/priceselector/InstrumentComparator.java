/*
 * Orders contract details by timestamp, earliest first, wherever an ObjectComparator is expected;
 * compare casts both arguments to ContractDetails and hands them to compareInstruments.
 */
package CVS.priceselector;

import CVS.contract.ContractDetails;
import CVS.util.ObjectComparator;

import java.util.Objects;

class InstrumentComparator implements ObjectComparator {

    /**
     * Create a new comparator
     */
    InstrumentComparator(final StrikeSelector owner) {
        Objects.requireNonNull(owner);
    }

    /**
     * Compare two instruments
     */
    public int compareInstruments(ContractDetails inst1, ContractDetails inst2) {
        long ts1 = inst1.getTimestamp();
        long ts2 = inst2.getTimestamp();

        // Explicit comparisons are used instead of returning ts1 - ts2, which would not fit an int
        // for gaps such as 5000000000 and 0.
        if (ts1 < ts2) return -1;
        if (ts1 > ts2) return 1;
        return 0;
    }

    /**
     * Compare two instruments
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareInstruments((ContractDetails) obj1, (ContractDetails) obj2);
    }
}
