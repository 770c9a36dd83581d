package CVS.q.v.table;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.ContractDetails;
import CVS.contract.YearCode;
import CVS.pricing.columns.PositionType;
import CVS.q.v.positions.Position2;
import CVS.util.ObjectComparator;

import java.util.Objects;

/**
 * Orders by category ordinal, then year, month number, option timestamp and finally contract name;
 * null year or month codes sort first.
 */
class PositionComparator implements ObjectComparator {
    final PositionModel model;

    PositionComparator(PositionModel model) {
        super();
        Objects.requireNonNull(model);
        this.model = model;
    }

    public int comparePositions(Position2 j1, Position2 j2) {
        if(j1==j2)
            return 0;
        // Compare by type
        PositionType c1 = model.categoryOf(j1);
        PositionType c2 = model.categoryOf(j2);
        int result = compareCategories(c1, c2);
        if(result != 0)
            return result;
        Contract i1 = j1.getInstrument();
        Contract i2 = j2.getInstrument();
        // Positions on the same contract instance compare as equal.
        if(i1==i2)
            return 0;
        // Compare by year
        result = compareRanks(i1.getSettings(), i2.getSettings());
        if(result != 0)
            return result;
        // Compare by serial
        result = compareSerials(i1.getPricing(), i2.getPricing());
        if(result != 0)
            return result;
        // Compare by expiration date
        if(i1 instanceof ContractDetails && i2 instanceof ContractDetails) {
            ContractDetails c0 = (ContractDetails)i1;
            ContractDetails c3 = (ContractDetails)i2;
            long t1 = c0.getTimestamp();
            long t2 = c3.getTimestamp();
            if(t1 < t2)
                return -1;
            if(t1 > t2)
                return +1;
        }
        // Compare by name
        return i1.getName().compareTo(i2.getName());
    }

    private int compareCategories(PositionType a1, PositionType a2) {
        if(a1==a2)
            return 0;
        // A null category sorts before any other; two nulls are equal via the identity check
        // above.
        if(a1==null)
            return -1;
        else if(a2==null)
            return +1;
        int o1 = a1.ordinal();
        int o2 = a2.ordinal();
        if(o1<o2)
            return -1;
        else if(o1>o2)
            return +1;
        else
            return 0;
    }

    /**
     * Null year code sorts first, otherwise ascending by getYear; compareSerials applies the same
     * rule to month numbers.
     */
    private int compareRanks(YearCode a1, YearCode a2) {
        if(a1==a2)
            return 0;
        if(a1==null)
            return -1;
        else if(a2==null)
            return +1;
        int o1 = a1.getYear();
        int o2 = a2.getYear();
        if(o1 < o2)
            return -1;
        else if(o1 > o2)
            return +1;
        else
            return 0;
    }

    private int compareSerials(FutureMonthCode bd1, FutureMonthCode bd2) {
        if(bd1 == bd2)
            return 0;
        if(bd1 == null)
            return -1;
        else if(bd2 == null)
            return +1;
        int o1 = bd1.getMonthNumber();
        int o2 = bd2.getMonthNumber();
        if(o1 < o2)
            return -1;
        else if(o1 > o2)
            return +1;
        else
            return 0;
    }

    public int compare(Object o1, Object o2) {
        return comparePositions((Position2)o1, (Position2)o2);
    }
}
