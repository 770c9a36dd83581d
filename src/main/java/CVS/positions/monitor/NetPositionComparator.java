package CVS.positions.monitor;

import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * ObjectComparator implementation sorting NetPosition items by
 * contract name; items without a contract come last.
 */
class NetPositionComparator implements ObjectComparator {
    
    
    /**
     * The same position, or the same Contract object, compares as 0; a null position or missing
     * contract sorts last; otherwise names decide. Any exception is reported and yields 0.
     */
    public int compare(NetPosition o1, NetPosition o2) {
        int result = 0;
        try {
            if (o1 != o2) {
                Contract c1 = o1 == null ? null : o1.getInstrument();
                Contract c2 = o2 == null ? null : o2.getInstrument();
                if (c1 != c2) {
                    if (c1 == null) {
                        result = 1;
                    } else if (c2 == null) {
                        result = -1;
                    } else {
                        result = c1.getName().compareTo(c2.getName());
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - sort net positions");
        }  
        return result;
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        // The casts run outside compare's try, so a non-NetPosition argument throws
        // ClassCastException to the caller.
        return compare((NetPosition) o1, (NetPosition)o2);
    }
    
}
