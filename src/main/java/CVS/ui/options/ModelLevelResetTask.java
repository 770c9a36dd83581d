/*
 * Worker thread that, when given a contract, suspends the futures model, moves the registry's
 * underlyings from one bid/ask level to the other, reports any failure and then resumes the model.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Resets the level of the contract registry from one bid/ask mode to another
 * while the model is suspended.
 */
class ModelLevelResetTask extends WorkerThread {
    private Contract contract;
    private ContractRegistry registry;
    private BidAskMode fromLevel;
    private BidAskMode toLevel;

    final FuturesTableModel model;

    public ModelLevelResetTask(FuturesTableModel futuresModel, Contract contract, ContractRegistry registry, BidAskMode fromLevel, BidAskMode toLevel) {
        // The thread name includes the contract and both levels.
        super("AO - reset level for " + contract + " from " + fromLevel + " to " + toLevel);
        Objects.requireNonNull(futuresModel);
        this.model=futuresModel;
        this.contract = contract; 
        this.registry = registry;
        this.fromLevel = fromLevel;
        this.toLevel = toLevel;
    }

    @Override
    public void doWork() {
        // With a null contract nothing happens, and the model is not suspended.
        if (contract == null) return;
        
        model.suspend();
        try {
            registry.resetUnderlyings(fromLevel, toLevel);
        }
        catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AO-FTM:reset level");
        }
        // The catch takes every Throwable, so the model resumes after the reset whether it
        // succeeds or fails.
        model.resume();
    }

}
