/*
 * Pairs one contract's ContractQuotePump with the registration count kept by ChartContractRegistry
 * and a nested pause count. getState has a side effect: unless the contract is paused, it runs one
 * pump call and maps the result.
 */
package CVS.chart.provider;

import CVS.quotes.QuoteModel;
import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.Objects;

class RegisteredContract extends LifecycleObject {
    private int refCount;
    private ContractQuotePump quotePump;
    private int pauseCount;

    public RegisteredContract(ChartContractRegistry contractRegistry, Contract contract) {
        super();
        Objects.requireNonNull(contractRegistry);
        // Building the pump looks up the contract's quote at once; getSnapshot returns null if
        // none was found.
        quotePump = new ContractQuotePump(contract);
        refCount = 0;
        pauseCount = 0;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        quotePump.release();
        super.release();
    }

    public int getRefCount() {
        return refCount;
    }

    public void incrementRefCount() {
        ++refCount;
    }

    public void decrementRefCount() {
        --refCount;
    }

    public QuoteModel getSnapshot() {
        return quotePump.getController();
    }

    /**
     * Pauses nest: after two pause calls, one resume keeps the pump disabled and the second
     * enables it; a resume at zero does nothing.
     */
    public void pause() {
        if (pauseCount == 0) {
            quotePump.disable();
        }
        ++pauseCount;
    }

    public void resume() {
        if (pauseCount > 0) {
            --pauseCount;
            if (pauseCount == 0) {
                quotePump.enable();
            }
        }
    }

    public ContractState getState() {
        if (pauseCount > 0) {
            return ContractState.PAUSED;
        }
        PumpStatus pumpStatus = quotePump.pump();
        switch (pumpStatus) {
            case COMPLETED:
                return ContractState.COMPLETED;
            case DISABLED:
                return ContractState.DISABLED;
            case LIMITED:
                return ContractState.LIMITED;
            default:
                return null;
        }
    }

}
