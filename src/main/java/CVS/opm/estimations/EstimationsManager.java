package CVS.opm.estimations;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.cache.TextLayer;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.QuoteContext;
import CVS.tooltip.Side;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.volatility.QuoteSource;
import CVS.volatility.TestOptions;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.TreeNode2;
import CVS.util.ErrorReporter;

import java.util.Vector;

/**
 * Class responsible for handling the position estimations manipulation.
 * The manager interprets the estimations enablement state, given by the Order / Position
 * Monitor properties, and controls the estimation engines.
 */
public class EstimationsManager extends LifecycleObject {

    /**
     * Monitor properties to retrieve estimation status information.
     */
    private OrdersAndPositionsMonitorSettings source;

    /**
     * Current status of the estimations. This is global, and reflects the usage of estimations for the entire Monitor.
     */
    private boolean enabled;

    /**
     * Working mode for the estimation engines (back or fore).
     */
    private boolean backMode;

    /**
     * Estimation engines used for options contracts.
     */
    private BidAskEstimator[] contractEstimations;

    /**
     * Estimation engines used for all other contracts.
     */
    private BidAskEstimator[] otherEstimations;

    /**
     * Monitor use-specific quote adapters.
     */
    private ObjectList quotes;

    /**
     * Quote adapters used by the test estimations.
     */
    private ObjectList testQuotes;

    /**
     * True when the test estimations are used (development or test products only).
     */
    private boolean testMode;

    /**
     * Creates a new estimations manager.
     */
    public EstimationsManager(OrdersAndPositionsMonitorSettings source) {
        this.source = source;
        this.backMode = false;
        this.enabled = true;
        this.quotes = new ObjectList();
        this.testQuotes = new ObjectList();
        // Test mode is fixed at construction; it decides both the engine count and whether no-op
        // test quotes are kept.
        this.testMode = ProductConfig.isDevelOrTest();

        // Initial-set the mode.
        switchToFore();
    }

    /**
     * Release implementation.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // Runs before the lists are disposed, since it walks them to detach and release every
        // quote.
        unregisterAll();
        this.quotes.release();
        this.testQuotes.release();
        this.source = null;
        super.release();
    }

    /*
     * Creates the estimations for the contract and position types, as needed.
     */
    private void createEstimations() {
        // Unlocked fast path; the checks are repeated under the lock, so concurrent callers create
        // each set at most once.
        if ((this.contractEstimations != null) && (this.otherEstimations != null)) {
            // Both are created already.
            return;
        }
        boolean needSync = false;
        synchronized (this) {
            // This will be performed only if the estimations are needed and not available.
            if ((this.contractEstimations == null) && (this.quotes.size() > 0)) {
                // Test mode builds five engines: index 0 is the real estimator, and indexes 1 to 4
                // each use one fixed QuoteSource and are fed the no-op test quotes.
                if (this.testMode) {
                    this.contractEstimations = new BidAskEstimator[5];
                    this.contractEstimations[0] = new BidAskEstimator("OPM", //$NON-NLS-1$
                            new TestOptions(false, true));
                    this.contractEstimations[1] = new BidAskEstimator("OPM", //$NON-NLS-1$
                            new TestOptions(false, true, null, QuoteSource.INTERPOLATION));
                    this.contractEstimations[2] = new BidAskEstimator("OPM", //$NON-NLS-1$
                            new TestOptions(false, true, null, QuoteSource.EXTRAPOLATION));
                    this.contractEstimations[3] = new BidAskEstimator("OPM", //$NON-NLS-1$
                            new TestOptions(false, true, null, QuoteSource.DIFFERENTIAL));
                    this.contractEstimations[4] = new BidAskEstimator("OPM", //$NON-NLS-1$
                            new TestOptions(false, true, null, QuoteSource.SETTLEMENT));
                } else {
                    // Outside test mode there is exactly one engine, so index 0 is the only one
                    // ever used.
                    this.contractEstimations = new BidAskEstimator[1];
                    this.contractEstimations[0] = new BidAskEstimator("OPM", //$NON-NLS-1$
                            new TestOptions(false, true));
                }
                needSync = true;
            }
            // Both sets are created under the same condition, so they appear together;
            // updateEnablement relies on both being present.
            if ((this.otherEstimations == null) && (this.quotes.size() > 0)) {
                this.otherEstimations = new BidAskEstimator[1];
                this.otherEstimations[0] = new BidAskEstimator("OPM"); //$NON-NLS-1$
                needSync = true;
            }
        }

        // Starting the engines and applying enablement happen outside the lock, and only in the
        // call that created something.
        if (needSync) {
            if (this.contractEstimations != null) {
                for (int i = 0; i < this.contractEstimations.length; i++) {
                    this.contractEstimations[i].start();
                }
            }
            if (this.otherEstimations != null) {
                for (int i = 0; i < this.otherEstimations.length; i++) {
                    this.otherEstimations[i].start();
                }
            }
            // Always set the enablement status too, for the case this is the first creation.
            updateEnablement();
        }
    }

    /*
     * Releases the estimation engine set.
     */
    private void releaseEstimations() {
        if ((this.contractEstimations == null) && (this.otherEstimations == null)) {
            // Already released.
            return;
        }
        // Engines are kept while any quote remains; the size is checked again under the lock in
        // case a registration came in meanwhile.
        if (this.quotes.size() == 0) {
            synchronized (this) {
                if ((this.contractEstimations != null) && (this.quotes.size() == 0)) {
                    for (int i = 0; i < this.contractEstimations.length; i++) {
                        this.contractEstimations[i].release();
                    }
                    // Nulling lets a later registration build a fresh set through
                    // createEstimations.
                    this.contractEstimations = null;
                }
                if ((this.otherEstimations != null) && (this.quotes.size() == 0)) {
                    for (int i = 0; i < this.otherEstimations.length; i++) {
                        this.otherEstimations[i].release();
                    }
                    this.otherEstimations = null;
                }
            }
        }
    }

    /**
     * Registers the given position to receive estimations.
     *
     * @param position The position to be registered to estimate the quotes.
     */
    public void registerPosition(PositionItem position) {
        try {
            // The quote is added before createEstimations, which builds nothing while the list is
            // empty.
            final PositionEstimationRule rule = new PositionEstimationRule(position);
            this.quotes.add(rule);
            PositionNoOpEstimationRule nrule = null;
            if (this.testMode) {
                nrule = new PositionNoOpEstimationRule(position);
                this.testQuotes.add(nrule);
            }

            createEstimations();
            final BidAskEstimator[] estimations = getEstimationsForItem(position);
            if ((estimations != null) && (estimations.length > 0)) {
                // The real rule goes only to engine 0; the no-op test rule goes to every remaining
                // engine, and those exist only in test mode.
                estimations[0].addQuote(rule);
                if (nrule != null) {
                    for (int i = 1; i < estimations.length; i++) {
                        estimations[i].addQuote(nrule);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - register position for estimations"); //$NON-NLS-1$
        }
    }

    /**
     * Unregisters the quote request for the given position.
     *
     * @param position The position for which the quote request was active.
     */
    public void unregisterPosition(PositionItem position) {
        try {
            // When no engine set exists for this contract type, nothing is removed from the lists.
            final BidAskEstimator[] estimations = getEstimationsForItem(position);
            if ((estimations == null) || (estimations.length == 0)) {
                return;
            }
            // Matched by item identity; the quote is detached before release, because release
            // clears its item.
            final EstimationQuote quote = fetchQuote(position);
            if (quote != null) {
                this.quotes.removeIdentity(quote);
                estimations[0].removeQuote(quote);
                quote.release();
            }
            final EstimationQuote testQuote = fetchTestQuote(position);
            if (testQuote != null) {
                this.testQuotes.removeIdentity(testQuote);
                for (int i = 1; i < estimations.length; i++) {
                    estimations[i].removeQuote(testQuote);
                }
                testQuote.release();
            }
            // Releases the engines when this was the last registered quote.
            releaseEstimations();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - unregister position from estimations"); //$NON-NLS-1$
        }
    }

    /**
     * Registers the quote request for the given order.
     *
     * @param order The order to be registered to estimate the quotes.
     */
    public void registerOrder(OrderItem order) {
        try {
            final OrderEstimationRule rule = new OrderEstimationRule(order);
            // Same order as registerPosition: the list must be non-empty before createEstimations
            // runs.
            this.quotes.add(rule);

            OrderNoOpEstimationRule nrule = null;
            if (this.testMode) {
                nrule = new OrderNoOpEstimationRule(order);
                this.testQuotes.add(nrule);
            }

            createEstimations();
            final BidAskEstimator[] estimations = getEstimationsForItem(order);
            if ((estimations != null) && (estimations.length > 0)) {
                estimations[0].addQuote(rule);
                if (nrule != null) {
                    for (int i = 1; i < estimations.length; i++) {
                        estimations[i].addQuote(nrule);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - register order for estimations"); //$NON-NLS-1$
        }
    }

    /**
     * Unregisters all items requests.
     */
    public void unregisterAll() {
        try {
            synchronized (this.quotes) {
                for (int i = 0; i < this.quotes.size(); i++) {
                    final EstimationQuote quote = (EstimationQuote) this.quotes.get(i);
                    // The engine set is looked up from the quote's contract before release, since
                    // a released quote reports no underlying.
                    final BidAskEstimator[] estimations = getEstimationsForContract(quote.getUnderlying());
                    if ((estimations != null) && (estimations.length > 0)) {
                        estimations[0].removeQuote(quote);
                    }
                    quote.release();
                }
                // Cleared only after every quote is released; the empty list then lets
                // releaseEstimations drop the engines.
                this.quotes.clear();
            }
            synchronized (this.testQuotes) {
                for (int i = 0; i < this.testQuotes.size(); i++) {
                    final EstimationQuote quote = (EstimationQuote) this.testQuotes.get(i);
                    final BidAskEstimator[] estimations = getEstimationsForContract(quote.getUnderlying());
                    if ((estimations != null) && (estimations.length > 0)) {
                        // Test quotes were attached to engines 1 and up only, so engine 0 is
                        // skipped here.
                        for (int j = 1; j < estimations.length; j++) {
                            estimations[j].removeQuote(quote);
                        }
                    }
                    quote.release();
                }
                this.testQuotes.clear();
            }
            releaseEstimations();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - unregister all from estimations"); //$NON-NLS-1$
        }
    }

    /*
     * Fetches the quote for the desired tree item.
     *
     * @param n Tree item (position / order) for which we fetch the quote.
     *
     * @return Return the matching quote, or null if no quote is found.
     */
    private EstimationQuote fetchQuote(TreeNode2 n) {
        EstimationQuote result = null;
        try {
            for (int i = 0; i < this.quotes.size(); i++) {
                final EstimationQuote quote = (EstimationQuote) this.quotes.get(i);
                // Compared by identity, not equals; a released quote has a null item and never
                // matches a non-null node.
                if (quote.getItem() == n) {
                    result = quote;
                    break;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - fetch the quote for the specified item"); //$NON-NLS-1$
        }
        return result;
    }

    /*
     * Fetches the test quote for the desired tree item.
     *
     * @param n Tree item (position / order) for which we fetch the quote.
     *
     * @return Return the matching quote, or null if no quote is found.
     */
    private EstimationQuote fetchTestQuote(TreeNode2 n) {
        EstimationQuote result = null;
        // Outside test mode no test quotes are kept, so this always returns null.
        if (this.testMode) {
            try {
                for (int i = 0; i < this.testQuotes.size(); i++) {
                    final EstimationQuote quote = (EstimationQuote) this.testQuotes.get(i);
                    if (quote.getItem() == n) {
                        result = quote;
                        break;
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "OPM - fetch the test quote for the specified item"); //$NON-NLS-1$
            }
        }
        return result;
    }

    /**
     * Enables the estimations.
     */
    public void enable() {
        if (this.enabled) {
            // No status change.
            return;
        }
        this.enabled = true;
        updateEnablement();
    }

    /**
     * Disables the estimations.
     */
    public void disable() {
        if (!this.enabled) {
            // No status change.
            return;
        }
        this.enabled = false;
        updateEnablement();
    }

    /**
     * Switch estimation working to back mode.
     */
    public void switchToBack() {
        // Unlike enable and disable, the mode switches always reapply the settings, even when the
        // mode is unchanged.
        this.backMode = true;
        updateEnablement();
    }

    /**
     * Switch estimation working to fore mode.
     */
    public void switchToFore() {
        this.backMode = false;
        updateEnablement();
    }

    /*
     * Updates the enablement status for the underlying quote/estimate mechanism.
     */
    private void updateEnablement() {
        try {
            final OrdersAndPositionsMonitorSettings monitorSettings = this.source;
            // Null once the manager is released.
            if (monitorSettings == null) {
                return;
            }
            final BidAskEstimator[] contract = this.contractEstimations;
            // Before the first registration no engines exist; createEstimations calls back here
            // after creating them, so the state is applied then. This is also why the
            // constructor's switchToFore has no effect on engines.
            if (contract == null) {
                return;
            }
            final BidAskEstimator[] other = this.otherEstimations;
            if (other == null) {
                return;
            }

            // Check if the estimations are needed at all.
            boolean found = false;
            Vector vector = monitorSettings.getDisplayedColumns();
            for (int i = 0; i < vector.size(); i++) {
                // The mere presence of the column forces estimations.
                if (((TableColumn2) vector.elementAt(i)).getColumn() == OrderColumn.ESTIMATED_PRICE) {
                    found = true;
                    break;
                }
            }
            for (int i = 0; i < contract.length; i++) {
                // Active requires both the global flag and the column; for example, enabled with
                // the column hidden gives inactive engines.
                contract[i].setActive(this.enabled && found);
                // The mode is applied whatever the activity, so inactive engines still carry the
                // current mode.
                contract[i].setMode((this.backMode) ? TextLayer.BACK : TextLayer.FORE);
            }
            for (int i = 0; i < other.length; i++) {
                other[i].setActive(this.enabled && found);
                other[i].setMode((this.backMode) ? TextLayer.BACK : TextLayer.FORE);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - update estimations enablement"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the current estimation, for the desired item.
     *
     * @param n The tree item for which we retrieve the estimation.
     *
     * @return Returns the estimation context.
     *
     * @see BidAskEstimator#getEstimateSource
     */
    public QuoteContext getEstimation(TreeNode2 n) {
        QuoteContext result = null;
        try {
            final BidAskEstimator[] estimations = getEstimationsForItem(n);
            // Only engine 0 is consulted; an empty array throws here, which is reported and gives
            // null.
            final BidAskEstimator estimation = (estimations == null) ? null : estimations[0];
            if (estimation != null) {
                final EstimationQuote quote = fetchQuote(n);
                if (quote != null) {
                    // Check if we can draw a quote request on this item.
                    if (quote.hasQuote(Side.BID)) {
                        result = estimation.getEstimateSource(quote, Side.BID);
                    } else if (quote.hasQuote(Side.ASK)) {
                        result = estimation.getEstimateSource(quote, Side.ASK);
                    }
                } else if (n instanceof PositionGroup) {
                    // For position group, delegate to the first in line.
                    final PositionGroup group = (PositionGroup) n;
                    // A group without its own quote delegates to its first item when it has
                    // exactly one item or a contract; otherwise the result stays null.
                    if (group.getChildCount() == 1) {
                        result = getEstimation(group.getChild(0));
                    } else if (group.getContract() != null) {
                        result = getEstimation(group.getChild(0));
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - get estimation details"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Returns the current estimation set, for the desired item.
     *
     * @param n The tree item for which we retrieve the estimation.
     *
     * @return Returns the estimation contexts.
     *
     * @see BidAskEstimator#getEstimateSource
     */
    public QuoteContext[] getAllEstimations(TreeNode2 n) {
        QuoteContext[] result = null;
        try {
            final BidAskEstimator[] estimations = getEstimationsForItem(n);
            if ((estimations != null) && (estimations.length > 0)) {
                final EstimationQuote quote = fetchQuote(n);
                if (quote != null) {
                    // Check if we can draw a quote request on this item.
                    if (quote.hasQuote(Side.BID)) {
                        // The array has one slot per engine; slots from 1 on stay null when there
                        // is no test quote.
                        result = new QuoteContext[estimations.length];
                        result[0] = estimations[0].getEstimateSource(quote, Side.BID);
                        EstimationQuote testq = fetchTestQuote(n);
                        if (testq != null) {
                            for (int i = 1; i < estimations.length; i++) {
                                result[i] = estimations[i].getEstimateSource(testq, Side.BID);
                            }
                        }
                    } else if (quote.hasQuote(Side.ASK)) {
                        result = new QuoteContext[estimations.length];
                        result[0] = estimations[0].getEstimateSource(quote, Side.ASK);
                        EstimationQuote testq = fetchTestQuote(n);
                        if (testq != null) {
                            for (int i = 1; i < estimations.length; i++) {
                                result[i] = estimations[i].getEstimateSource(testq, Side.ASK);
                            }
                        }
                    }
                } else if (n instanceof PositionGroup) {
                    // For position group, delegate to the first in line.
                    final PositionGroup group = (PositionGroup) n;
                    // Same group delegation as getEstimation.
                    if (group.getChildCount() == 1) {
                        result = getAllEstimations(group.getChild(0));
                    } else if (group.getContract() != null) {
                        result = getAllEstimations(group.getChild(0));
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - get all estimation details"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Used by the autosave mechanism to dump estimations set to an exporter.
     *
     * @return Returns the exporter that contains the estimations.
     */
    public EstimationExporter dumpEstimations() {
        // Always returns an exporter, possibly empty or partly filled when an error is reported.
        final EstimationExporter exporter = new EstimationExporter();

        try {
            if (this.contractEstimations != null) {
                dumpSet(exporter, this.contractEstimations);
            }
            if (this.otherEstimations != null) {
                dumpSet(exporter, this.otherEstimations);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - dump estimations"); //$NON-NLS-1$
        }

        return exporter;
    }

    /*
     * Dumps a set of estimations.
     */
    private void dumpSet(EstimationExporter exporter, BidAskEstimator[] estimations) {
        try {
            for (int i = 0; i < this.quotes.size(); i++) {
                final EstimationQuote quote = (EstimationQuote) this.quotes.get(i);
                // Relies on testQuotes holding the matching test quote at the same index as
                // quotes, which registration keeps by adding both in pairs.
                final EstimationQuote testq = (this.testMode) ? (EstimationQuote) this.testQuotes.get(i) : null;
                QuoteContext[] result = null;
                if (quote.hasQuote(Side.BID)) {
                    result = new QuoteContext[estimations.length];
                    result[0] = estimations[0].getEstimateSource(quote, Side.BID);
                    if (testq != null) {
                        for (int j = 1; j < estimations.length; j++) {
                            result[j] = estimations[j].getEstimateSource(testq, Side.BID);
                        }
                    }
                } else if (quote.hasQuote(Side.ASK)) {
                    result = new QuoteContext[estimations.length];
                    result[0] = estimations[0].getEstimateSource(quote, Side.ASK);
                    if (testq != null) {
                        for (int j = 1; j < estimations.length; j++) {
                            result[j] = estimations[j].getEstimateSource(testq, Side.ASK);
                        }
                    }
                }
                // Quotes with neither side quoted are left out of the export.
                if (result != null) {
                    exporter.addEstimation(quote.getItem(), result);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - dump estimations set"); //$NON-NLS-1$
        }
    }

    /*
     * Returns the estimations set for a given order or position. This depends completely on the tree item.
     *
     * @param n Tree item (position / order) for which we retrieve the estimation engine.
     *
     * @return Return the matching estimation set.
     */
    private BidAskEstimator[] getEstimationsForItem(TreeNode2 n) {
        BidAskEstimator[] estimations = null;
        try {
            final Contract contract = n.getContract();
            // A group without a contract takes the engine set of its first item, recursively;
            // other nodes without a contract get null.
            if (contract == null) {
                // For groups without a contract, we use the first element as representative.
                if (n instanceof PositionGroup) {
                    final PositionGroup group = (PositionGroup) n;
                    estimations = getEstimationsForItem(group.getChild(0));
                } else if (n instanceof OrdersGroup) {
                    final OrdersGroup group = (OrdersGroup) n;
                    estimations = getEstimationsForItem(group.getChild(0));
                }
            } else {
                estimations = getEstimationsForContract(contract);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - return the estimations set specific to the tree item"); //$NON-NLS-1$
        }
        return estimations;
    }

    /*
     * Returns the estimations set for a given contract. This depends only on the contract type.
     *
     * @param contract Contract for which we retrieve the estimation engine.
     *
     * @return Return the matching estimation set.
     */
    private BidAskEstimator[] getEstimationsForContract(Contract contract) {
        BidAskEstimator[] estimations = null;
        try {
            // A null contract is not an ContractDetails, so it maps to the general set.
            if (contract instanceof ContractDetails) {
                // May be null while no quote is registered.
                estimations = this.contractEstimations;
            } else {
                estimations = this.otherEstimations;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OPM - return the estimations set specific to the contract"); //$NON-NLS-1$
        }
        return estimations;
    }
}
