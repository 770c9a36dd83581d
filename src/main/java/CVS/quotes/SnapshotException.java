/*
 * Checked exception that carries the Money value and the contract involved in a snapshot request,
 * exposed through getters; it sets no message or cause.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.Money;

public class SnapshotException extends Exception {
    private Money config;
    private Contract instrument;

    public SnapshotException(Money paramMoney, Contract paramContract) {
        this.config = paramMoney;
        this.instrument = paramContract;
    }

    public Money getConfig() {
        return this.config;
    }

    public Contract getInstrument() {
        return this.instrument;
    }
}
