/*
 * Orders contingencies by ascending contingency id, using the id's own compareTo; a failed cast or
 * a null id makes the pair compare equal instead of throwing.
 */
package CVS.orderentry2;

import CVS.contingency.OrderContingency;
import CVS.util.ObjectComparator;

class ContingencyComparator implements ObjectComparator {
    ContingencyComparator(ContingencyPanel contingencyPanel) {
    }

    @Override // CVS.util.ObjectComparator
    public int compare(Object obj, Object other) {
        try {
            return ((OrderContingency) obj).getContingencyId().compareTo(((OrderContingency) other).getContingencyId());
        } catch (Throwable th) {
            return 0;
        }
    }
}
