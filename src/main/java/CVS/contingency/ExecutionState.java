/*
 * Plain holder for a contract, count, chart status and timestamp; the constructor only rejects a
 * null owner and stores nothing from it.
 */
package CVS.contingency;

import CVS.contract.Contract;
import CVS.chart.AbstractChart;

import java.util.Objects;

class ExecutionState {

    Contract contract;
    int count;
    AbstractChart status;
    long timestamp;

    ExecutionState(VwapChartCache owner) {
        Objects.requireNonNull(owner);
    }

}
