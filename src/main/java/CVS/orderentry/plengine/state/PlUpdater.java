/*
 * Drives the periodic refresh of PL state. A repeating timer task calls runUpdate, which walks
 * every contract of every account the owner reports, refreshes its quote and tells the owner which
 * contracts changed. A forced update, requested when the mark method changes, treats all contracts
 * as changed; in marked-to-market mode it first fetches books for all their instruments. The owner
 * is cleared on release, so a late timer run does nothing.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.ValuationMethod;
import CVS.orderentry2.MarkSettings;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Updates the state of the PL engine.
 */
public class PlUpdater extends LifecycleObject {

    private PlUpdateTarget owner;
    private ThrottledUpdateTask timerTask;
    private MarketModeListener modeListener;

    private volatile boolean forceFlag;

    /**
     * Reused on each run as a snapshot of the owner's accounts and cleared at the end of every
     * run.
     */
    private ObjectList accounts;

    public PlUpdater(PlUpdateTarget owner) {
        this.owner = owner;
        try {
            timerTask = new ThrottledUpdateTask(this);
            // Runs every 500 ms in the timer group named OE; ThrottledUpdateTask also skips a run
            // that comes less than 50 ms after the previous one finished.
            TimerRegistry.getInstance().getGroup("OE").attachRepeating(timerTask, 500L, 500L);

            modeListener = new MarketModeListener(this);

            accounts = new ObjectList();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - create the PL updater");
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        try {
            accounts.release();
            modeListener.release();
            timerTask.cancelSafely();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - release the PL updater");
        }

        owner = null;
        super.release();
    }

    final void runUpdate() {
        try {
            PlUpdateTarget owner = this.owner;
            if (owner == null) {
                return;
            }
            accounts.addAll(owner.getAccounts());
            // The flag is read once and then reset, so a request arriving after the reset stays
            // set for the next run.
            boolean force = forceFlag;
            if (force) {
                forceFlag = false;
            }
            if (force && (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.MARKED_TO_MARKET)) {
                ObjectList instruments = new ObjectList();
                try {
                    for (int i = 0; i < accounts.size(); i++) {
                        PlAccount account = (PlAccount) accounts.get(i);
                        for (int j = 0; j < account.getContractCount(); j++) {
                            if (account.getContract(j) != null) {
                                instruments.add(account.getContract(j));
                            }
                        }
                    }
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "PL - performe a forced update");
                }
                // Runs before the loop below, so the books are requested before any contract
                // rebuilds its snapshot.
                prepareContracts(instruments.getView());
                instruments.release();
            }
            for (int i = 0; i < accounts.size(); i++) {
                PlAccount account = (PlAccount) accounts.get(i);
                for (int j = 0; j < account.getContractCount(); j++) {
                    ContractState contract = account.getContract(j);
                    if (contract == null) {
                        continue;
                    }
                    if (force) {
                        // Forcing sets the changed flag so refreshQuote rebuilds the snapshot, and
                        // the owner is notified even when nothing was rebuilt.
                        contract.markQuoteChanged();
                    }
                    boolean changed = contract.refreshQuote();
                    if (force || changed) {
                        owner.onContractUpdated(account, contract);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OE - performe the update in the PL updater");
        }
        // Cleared outside the try, so the account snapshot does not carry over into the next run
        // even after an error.
        accounts.clear();
    }

    final void requestForcedUpdate() {
        forceFlag = true;
    }

    public void prepareContracts(ObjectListView contracts) {
        try {
            if (MarkSettings.getInstance().getMarkMethod() != ValuationMethod.MARKED_TO_MARKET) {
                return;
            }

            // The contract states are mapped, in order, to their instruments for a single batch
            // lookup.
            ObjectList instruments = new ObjectList(contracts.size());
            for (int i = 0; i < contracts.size(); i++) {
                ContractState state = (ContractState) contracts.get(i);
                instruments.add(state.getInstrument());
            }
            // An extra reference is held only for the lookup, so the shared cache stays open while
            // it runs.
            MmBookCache helper = MmBookCache.acquire();
            helper.getBooks(instruments.getView());
            MmBookCache.releaseInstance(helper);
            instruments.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - prepare the contracts data for update");
        }
    }
}
