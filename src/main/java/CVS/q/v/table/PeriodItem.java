/*
 * Pairs a Contract period, or null for the catch-all entry, with its display label; toString
 * returns the label the combo shows.
 */
package CVS.q.v.table;

import CVS.contract.Contract;

class PeriodItem {
    private Contract period;
    private String label;

    public PeriodItem(Contract period, String label) {
        this.period = period;
        this.label = label;
    }

    public Contract getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return label;
    }
}
