/*
 * Receives the Contract chosen in PeriodSelector, or null for the All entry.
 */
package CVS.q.v.table;

import CVS.contract.Contract;

public interface PeriodListener {
    void onPeriodChanged(Contract newPeriod);
}
