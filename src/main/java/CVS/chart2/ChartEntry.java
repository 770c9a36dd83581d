/*
 * One chart point: a contract code and the value its bar is drawn for, both fixed at construction;
 * a NaN value means no bar.
 */
package CVS.chart2;

import CVS.cache.ContractCode;

class ChartEntry {
    private ContractCode item;
    private double value;

    public ChartEntry(ContractCode item, double value) {
        this.item = item;
        this.value = value;
    }

    public ContractCode getItem() {
        return item;
    }

    public double getValue() {
        return value;
    }
}
