/*
 * Buffers quote updates for one contract and applies them in bounded batches. enqueue pushes into
 * pendingUpdates; pump moves that buffer into queuedUpdates under its lock, then hands at most 10
 * updates per call to the UpdateSubscriber built for the contract's quote and keeps the rest for
 * later calls. enable and disable gate pump, and the PumpStatus it returns tells the caller
 * whether a backlog remains.
 */
package CVS.chart.provider;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.Queue2;
import CVS.collections.ObjectList;
import CVS.contract.Contract;

public class ContractQuotePump extends LifecycleObject {


    /**
     * Package-visible key tables: lastKeys holds one row of three keys, and each sideKeyPairs row
     * pairs two keys.
     */
    static final String[][] lastKeys = {
            {"ls", "lssz", "lsts"}
    };

    static final String[][] sideKeyPairs = {
            {"hg", "hgts"},
            {"lw", "lwts"},
            {"op", "opts"},
            {"op1", "op1ts"},
            {"op2", "op2ts"},
            {"cl", "clts"},
            {"cl1", "cl1ts"},
            {"cl2", "cl2ts"},
            {"st", "stts"},
            {"ps", "psts"}
    };

    static final String[] depthKeys = new String[]{"dhlmax", "dhlmin", "nc"};
    static final String[] timestampKeys = new String[]{"opsts", "clsts"};
    static final String[] volumeKeys = new String[]{"vl", "oi"};
    static final String[] tradeDetailKeys = new String[]{"td"};


    private UpdateSubscriber quoteController;
    private Contract contract;
    private Queue2 pendingUpdates;
    private ObjectList queuedUpdates;
    private boolean enabled;

    public ContractQuotePump(Contract contract) {
        this.contract = contract;

        pendingUpdates = new Queue2();
        queuedUpdates = new ObjectList();

        // If the quote handler finds no quote, the controller stays null and getController returns
        // null, which register treats as a failed registration.
        createController();

        this.enabled = true;
    }

    @Override
    public void release() {
        // Repeated release calls return here, so the controller is closed and the buffers freed
        // only once.
        if (isReleased2()) {
            return;
        }

        closeController();
        queuedUpdates.release();
        pendingUpdates.destroy();
        super.release();
    }

    public QuoteModel getController() {
        return quoteController;
    }

    private QuoteModel createController() {
        QuoteModel newQuote = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
        if (newQuote != null) {
            quoteController = new UpdateSubscriber(this, newQuote);
        }
        return quoteController;
    }

    private void closeController() {
        if (quoteController != null) {
            quoteController.release();
            quoteController = null;
            // Runs only when a controller existed, after it has been released and cleared.
            ServiceLocator.getInstance().getQuoteHandler().loadQuote(contract, BidAskMode.NO_BID_ASK);
        }
    }

    final void enqueue(QuoteUpdate quoteUpdate) {
        pendingUpdates.push(quoteUpdate);
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public PumpStatus pump() {
        int idx = 0;

        if (!enabled) {
            return PumpStatus.DISABLED;
        }

        // Draining happens under the pendingUpdates lock; everything after works on queuedUpdates,
        // which only the constructor, release and pump touch.
        synchronized (pendingUpdates) {
            int pendingCount = pendingUpdates.size();
            if (pendingCount > 0) {
                queuedUpdates.addAll(pendingUpdates.iterator());
                pendingUpdates.clear();
            }
        }

        if (queuedUpdates.size() == 0) {
            return PumpStatus.COMPLETED;
        }

        QuoteUpdate quoteUpdate;
        // at most updateMax updates are applied per call; the rest wait for the next one
        int updateMax = 10;

        UpdateSubscriber quoteData = quoteController;
        if (quoteData != null) {
            // Checking enabled on each step lets disable stop a batch partway through.
            while (enabled && idx < queuedUpdates.size() && idx < updateMax) {
                quoteUpdate = (QuoteUpdate) queuedUpdates.get(idx);
                try {
                    quoteData.applyUpdate(quoteUpdate);
                } catch (Throwable t) {
                    // A failing update is reported unless the subscriber has already been
                    // released, and the loop moves on to the next one.
                    if (!quoteData.isReleased2()) {
                        ErrorReporter.report(t, getClass(), "charts quote controller for " + contract + " - push update: " + quoteUpdate.getClass());
                    }
                }
                idx++;
            }
        }

        // Example with 25 queued: calls one and two each apply 10, drop them and return LIMITED;
        // call three applies the last 5, clears the list and returns COMPLETED.
        if (idx == queuedUpdates.size()) {
            queuedUpdates.clear();
            return PumpStatus.COMPLETED;
        }

        if (idx > 0) {
            queuedUpdates.removeRange(0, idx);
            return enabled ? PumpStatus.LIMITED : PumpStatus.DISABLED;
        }

        // Reached when nothing was applied, such as when there is no controller; queued updates
        // stay in place.
        return PumpStatus.COMPLETED;
    }

}
