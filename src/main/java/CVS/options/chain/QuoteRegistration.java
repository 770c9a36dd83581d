package CVS.options.chain;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Registers a list of option contracts for top bid/ask quotes.
 * <p>
 * Registration is performed only once, on the first call to {@link #getQuotes()}.
 */
class QuoteRegistration {

    /** Whether {@link #start()} has already run. */
    private boolean started = false;

    /** Whether the contract registration has already been performed. */
    private volatile boolean registered = false;

    /** The option contracts to register for quotes. */
    private ObjectList contracts;

    /** The list returned by the registration. */
    private ObjectList result;

    /**
     * Constructs a new QuoteRegistration for the given contracts.
     *
     * @param contracts the option contracts to register for top bid/ask quotes
     */
    public QuoteRegistration(ObjectList contracts) {
        this.contracts = contracts;
        this.result = new ObjectList();
    }

    /**
     * Releases the contract list and the result list.
     * Only the first call has an effect.
     */
    public void start() {
        if (started) return;
        started = true;

        contracts.release();
        result.release();
    }

    /**
     * Registers the contracts for quotes.
     * <p>
     * Called by {@link #getQuotes()} on the first invocation.
     * The returned quotes are stored in {@link #result}.
     */
    private void registerContracts() {
        // Any exception is reported and not rethrown. Since addAll is the last step, a failure
        // leaves the result list empty.
        try {
            final BidAskMode topBidAsk = BidAskMode.TOP_BID_ASK;
            // The contract list is logged only in GUI mode. The builder is borrowed from the pool
            // and must be recycled after use.
            if (CVSApplication.isGuiMode()) {
                StringBuilder sb = StringBuilderPool.borrow();
                sb.append("[.]OC:@" + topBidAsk + " register contracts:");
                for (int i = 0; i < contracts.size(); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(contracts.get(i));
                }
                ConsoleLogger.println(sb.toString());
                StringBuilderPool.recycle(sb);
            }
            // This runs at most once per instance, because getQuotes guards it with the registered
            // flag.
            final ObjectListView qs = ServerAPI.getInstance().getQuoteHandler()
                    .fetchQuotes(contracts.getView(), topBidAsk);

            result.addAll(qs);

        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Exception at registering quotes");
        }
    }

    /**
     * Returns the registered quotes, performing the registration the first time.
     * Subsequent calls return the stored result.
     *
     * @return a view of the registered quotes
     */
    public ObjectListView getQuotes() {
        // The flag is set once registering returns, and registerContracts reports its own
        // exceptions, so a failed registration is never retried.
        // Later calls return whatever the result list holds, which may be empty.
        if (!registered) {
            synchronized (this) {
                if (!registered) {
                    registerContracts();
                    registered = true;
                }
            }
        }

        // Every call returns a view of the same list, whether registration succeeded or not.
        return result.getView();
    }

}
