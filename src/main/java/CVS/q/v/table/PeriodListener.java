package CVS.q.v.table;

import CVS.model.Contract;

/**
 * Receives the chosen period; null stands for the "All" entry.
 */
public interface PeriodListener {
    void onPeriodChanged(Contract newPeriod);
}
