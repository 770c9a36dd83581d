/*
 * Keeps the live quote rows for strategy contracts and returns them to callers as FormulaTable
 * results. Each registration adds one reference at a BidAskMode level, and a row is dropped once
 * its counts reach zero. Registration goes from registerQuotes through registerMixedQuotes into
 * registerRegularQuotes or registerPerpetualQuotes, and only contracts without a row reach
 * registerWithServer. Unregistering is queued in the UnregisterTask, which later runs
 * unregisterStrategyQuotes, releaseUnusedQuotes and unregisterFromServer. Each server path
 * resolves a source per contract through the router, splits accepted sources again through
 * OrderRouter, and asks the matching MdpService for feeds; doOpen must run first, since the
 * register, unregister and snapshot calls check started.
 */
package CVS.quotes;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Quote registry for strategy contracts. Every registered contract has one row in quotes,
 * reference counted per BidAskMode level. Perpetual contracts get a FormulaRowProxy that wraps the row
 * of their non-perpetual alias, and that alias row is counted separately. State shared between
 * threads changes under lock. Provider and server calls run outside it wherever the code allows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StrategyQuotesApi extends EventSourceBase {

    // Read once at construction. When true, nearly every step prints the contracts it handles and
    // their TD/BA ref counts, using builders borrowed from and returned to StringBuilderPool.
    private boolean debug = CVSApplication.isGuiMode();

    // Registry of published rows keyed by contract: FormulaRow for regular contracts,
    // FormulaRowProxy for perpetuals. It is written under lock, and a row is removed and released
    // once getLevelCount reaches zero.
    private FormulaTable quotes;

    // Normalizes and indexes contracts that have no category and takes RFQ updates. It is cleared
    // when state is cleared and when data source settings change to an unequal model.
    private StrategyManager cache;

    // Session used as the provider for DataSource2.SERVER; the constructor picks its class from
    // the quotes version string.
    private MdpSession provider;

    // Maps a contract and a DataSetType to its configured DataSource2; setDataSourceSettings swaps
    // its model.
    private DataSourceRouter dataSourceRouter;

    // Guards quotes, the level ref counts and the tag decisions in pendingContracts. In the
    // registration paths, server and provider calls run outside it.
    private Object lock;

    // Contracts whose trade feed was obtained through SERVER after OrderRouter re-routed them.
    // unregisterTradeGroup sends them back through SERVER, and reloadFromExternal re-resolves
    // them.
    private Set tradeStrategyContracts;

    // Bid/ask counterpart of tradeStrategyContracts, used by unregisterBidAskGroup and
    // reloadFromExternal.
    private Set bidAskStrategyContracts;

    // Contracts for which OrderRouter.routeTrade gave no source during trade registration. They
    // got no trade feed, so unregisterTradeGroup only drops them from the set and calls no
    // provider.
    private Set tradeUnresolvedContracts;

    // Bid/ask counterpart of tradeUnresolvedContracts, filled when OrderRouter.routeBackOffice
    // gives no source.
    private Set bidAskUnresolvedContracts;

    // Records contracts whose registration produced no trade feed. onStrategyReceived and onRfq
    // use it to retry, and unregisterFromServer clears the entries of released contracts.
    private RegistrationFailures registeredContracts;

    // register/endRegister wrap the register and snapshot calls, and reload/endReload wrap
    // settings changes and perpetual reloads. The same gate is handed to the UnregisterTask.
    private RegistrationGate gate;

    // Set true at the end of doOpen and false by doStart and release. While it is false, the
    // register, unregister and snapshot calls return early.
    private boolean started;

    // RowListener instances that get onAdd after contracts are registered with the server and
    // onRemove after they are unregistered from it.
    private ObjectList observers;

    // Created in doOpen and added to the RFQ handler; clearState removes it and sets it to null.
    private ContractEventListener contractListener;

    // Created in doOpen and added to cache; clearState removes it and sets it to null.
    private FormulaListenerAdapter dataListener;

    // Deferred unregister queue. unregisterContracts adds contracts per level, and the task later
    // calls unregisterStrategyQuotes; registerQuotes can take a queued contract back out before
    // that happens.
    private UnregisterTask subscriptions;

    // Marks contracts while some thread is registering them or resetting their level. isTaggedHere
    // tells the tagging thread apart from the others. It is enabled at the end of doOpen and
    // disabled in doStart.
    private ThreadTagRegistry pendingContracts;

    // The router is built before StrategyManager because the manager takes it. The unregister task
    // gets the gate and a reference to unregisterStrategyQuotes as its callback.
    StrategyQuotesApi() {
        super("StrategyQuotesAPI");
        this.lock = new Object();

        this.quotes = new FormulaTable();
        this.dataSourceRouter = new DataSourceRouter();
        this.cache = new StrategyManager(this.dataSourceRouter);

        // Versions starting with "1." get StrategyQuotesProvider; any other version gets
        // StrategyQuotesProvider2.
        if (AppVersion.getQuotesVersion().startsWith("1."))
            this.provider = new StrategyQuotesProvider();
        else
            this.provider = new StrategyQuotesProvider2();

        // These sets use synchronized wrappers because they are read and changed both under lock,
        // as in reloadFromExternal and clearState, and outside it in the group resolution and
        // unregister helpers.
        this.tradeStrategyContracts = Collections.synchronizedSet(new HashSet());
        this.bidAskStrategyContracts = Collections.synchronizedSet(new HashSet());

        this.tradeUnresolvedContracts = Collections.synchronizedSet(new HashSet());
        this.bidAskUnresolvedContracts = Collections.synchronizedSet(new HashSet());

        this.registeredContracts = new RegistrationFailures("STR");
        this.gate = new RegistrationGate();

        this.subscriptions = new UnregisterTask(gate, this::unregisterStrategyQuotes);
        this.pendingContracts = new ThreadTagRegistry();
        this.observers = new ObjectList(1);
    }

    // clearState runs first with false, so queued unregisters are dropped instead of executed. It
    // releases rows while the listeners, provider and cache it touches are still alive; the
    // collaborators are released only after it.
    @Override
    protected void release() {
        if (isReleased2()) return;

        this.started = false;
        clearState(false);

        this.registeredContracts.release();
        this.observers.release();
        this.pendingContracts.release();
        this.subscriptions.cancelSafely();
        this.gate.release();
        this.provider.release();
        this.cache.release();
        this.dataSourceRouter.release();
        this.quotes.release();
        super.release();
    }

    public FormulaKeyList getContracts() {
        return quotes.getKeys();
    }

    public FormulaRow getQuote(Strategy strategy) {
        return quotes.get(strategy);
    }

    // For NO_BID_ASK, any existing row gives true. For any other level, the result is true only
    // when the row currently runs at TOP_BID_ASK. A contract with no row gives false for every
    // level.
    public boolean isLevelReached(Strategy strategy, BidAskMode level) {
        FormulaRow quote = quotes.get(strategy);
        if (quote == null) return false;
        if (level == BidAskMode.NO_BID_ASK) return true;
        if (quote.getLevel() == BidAskMode.TOP_BID_ASK) return true;
        return false;
    }

    // Returns rows for the given contracts at the given level. The result is an empty table when
    // not started, and null when nothing was gathered or an error struck before any table was
    // built. Contracts still queued for unregistering at this level are recovered first, and the
    // rest go through registerMixedQuotes.
    public FormulaTable registerQuotes(ObjectListView contracts, BidAskMode level) {
        if (!started) return new FormulaTable(0);

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]STR:@").append(level).append(" registering contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        // Paired with endRegister below. The catch sits inside the pair, so endRegister runs even
        // when registration throws.
        gate.register();

        FormulaTable chart = null;
        try {
            FormulaTable tradeBidAskQuotes = null;
            ObjectList unregisteredContracts = null;
            // Only this sorting step holds the lock; the server work in registerMixedQuotes runs
            // after the lock is released.
            synchronized (lock) {
                for (int i = 0; i < contracts.size(); i++) {
                    Strategy contract = (Strategy) contracts.get(i);
                    if (contract == null) continue;

                    // True means a queued unregister at this level was cancelled. The reference it
                    // would have dropped stays on the row, so the row is returned without adding a
                    // new ref.
                    if (subscriptions.removeContract(contract, level)) {
                        FormulaRow oldRow = quotes.get(contract);
                        if (oldRow != null) {
                            if (tradeBidAskQuotes == null)
                                tradeBidAskQuotes = new FormulaTable(contracts.size() - i);
                            tradeBidAskQuotes.put(contract, oldRow);
                        } else {
                            if (debug) {
                                StringBuilder sb = StringBuilderPool.borrow();
                                sb.append("[......]STR:@").append(level).append(" no registered quote in hash");
                                sb.append(" while the contract was present in the unregister task: ");
                                sb.append(contract);
                                ConsoleLogger.println(sb.toString());
                                StringBuilderPool.recycle(sb);
                            }

                            if (unregisteredContracts == null)
                                unregisteredContracts = new ObjectList(contracts.size() - i);
                            unregisteredContracts.add(contract);
                        }
                        if (debug) {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[......]STR:@").append(level).append(" contract recovered: ");
                            sb.append(contract);
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }
                    } else {
                        // The contract was not queued for unregistering, so it takes the normal
                        // registration path.
                        if (unregisteredContracts == null)
                            unregisteredContracts = new ObjectList(contracts.size() - i);
                        unregisteredContracts.add(contract);
                    }
                }
            }

            // Fresh registration runs first. Recovered rows are then merged into its table or,
            // when it returned nothing, become the result.
            if (unregisteredContracts != null) {
                chart = registerMixedQuotes(unregisteredContracts.getView(), level);
                unregisteredContracts.release();
            }
            if (tradeBidAskQuotes != null) {
                if (chart == null)
                    chart = tradeBidAskQuotes;
                else {
                    chart.putAll(tradeBidAskQuotes);
                    tradeBidAskQuotes.release();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "register quotes");
        }
        gate.endRegister();
        return chart;
    }

    // Registers perpetual contracts by registering their non-perpetual aliases as regular quotes
    // and wrapping each alias row in a FormulaRowProxy stored under the perpetual. When two perpetuals
    // share one alias, that alias is listed twice and so gets two refs, one per proxy. Perpetuals
    // without an alias, or whose alias got no row, are left out of the result.
    private FormulaTable registerPerpetualQuotes(ObjectListView contracts, BidAskMode level) {
        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" registering perpetual contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        FormulaTable targetChart = null;
        try {
            // This returns null when no contract needs an alias, and then the method returns null
            // without registering anything.
            Hashtable perpAliases = resolveContractAliases(contracts);
            if (perpAliases != null) {
                ObjectList nonPerpetualContracts = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    Strategy perpContract = (Strategy) contracts.get(i);
                    if (perpContract == null) continue;
                    Strategy nonPerpContract = (Strategy) perpAliases.get(perpContract);
                    if (nonPerpContract != null) {
                        nonPerpetualContracts.add(nonPerpContract);
                        if (debug) {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[.......]STR: ").append(perpContract).append(" <-> ").append(nonPerpContract);
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }
                    }
                }

                // Inside registerRegularQuotes, each listed alias gains one ref at this level. The
                // returned table, which maps each alias to its row, is only read below.
                FormulaTable chart = registerRegularQuotes(nonPerpetualContracts.getView(), level);
                if (chart != null) {
                    synchronized (lock) {
                        for (int i = 0; i < contracts.size(); i++) {
                            Strategy perpContract = (Strategy) contracts.get(i);
                            if (perpContract == null) continue;

                            // An existing proxy is reused and only counts the new ref; its alias
                            // row already got its own ref from the call above.
                            FormulaRow quote = quotes.get(perpContract);
                            if (quote == null) {
                                Strategy nonPerpContract = (Strategy) perpAliases.get(perpContract);
                                if (nonPerpContract == null) continue;

                                FormulaRow quoteRow = chart.get(nonPerpContract);
                                if (quoteRow == null) continue;

                                // A proxy is created and published only when the alias row exists
                                // in the returned table.
                                quote = new FormulaRowProxy(perpContract, quoteRow);
                                quotes.put(perpContract, quote);
                            }
                            // The proxy keeps its own counts, so unregisterStrategyQuotes can
                            // remove it at zero apart from the alias row.
                            quote.increaseLevelRef(level);

                            if (targetChart == null)
                                targetChart = new FormulaTable(contracts.size() - i);
                            targetChart.put(perpContract, quote);
                        }
                    }
                    // Only the temporary alias table is released. The alias rows stay in quotes
                    // and remain wrapped by the proxies.
                    chart.release();
                }

                nonPerpetualContracts.release();

                if (debug) {
                    for (int i = 0; i < contracts.size(); i++) {
                        Strategy contract = (Strategy) contracts.get(i);
                        FormulaRow quote = targetChart == null ? null : targetChart.get(contract);
                        StringBuilder sb = StringBuilderPool.borrow();
                        sb.append("[.......]STR: ").append(contract);
                        if (quote != null) {
                            sb.append(" (");
                            if (level == BidAskMode.NO_BID_ASK) sb.append('+');
                            sb.append("TD=").append(quote.getLevelRef(BidAskMode.NO_BID_ASK)).append(", ");
                            if (level == BidAskMode.TOP_BID_ASK) sb.append('+');
                            sb.append("BA=").append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));
                            sb.append(')');
                        } else
                            sb.append(" null");
                        ConsoleLogger.println(sb.toString());
                        StringBuilderPool.recycle(sb);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "register perpetual quotes");
        }

        return targetChart;
    }

    // Registers non-perpetual contracts at one level and returns their rows, or null when none
    // were gathered. Under lock, each contract is sorted by whether this thread or another thread
    // has tagged it, and otherwise by whether it has a row. Every returned row gains one ref at
    // this level, except rows from the same-thread branch, which are detached snapshots.
    private FormulaTable registerRegularQuotes(ObjectListView contracts, BidAskMode level) {
        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" registering regular contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        FormulaTable chart = null;
        try {

            // Contracts being registered by this thread are snapshotted, those being registered
            // by another thread are waited for; the rest are tagged while they are registered.

            FormulaTable nonRegisteredQuotes = null;
            // Holds existing rows whose preferred level differs from their current level after the
            // new ref, so they need a level reset. nonRegisteredQuotes holds the rows already at
            // their preferred level.
            FormulaTable registeredQuotes = null;

            ObjectList unregisteredContracts = null;
            ObjectList tradeBidAskContracts = null;
            ObjectList tradeBidAskContractsInSameThread = null;

            synchronized (lock) {

                for (int i = 0; i < contracts.size(); i++) {
                    Strategy contract = (Strategy) contracts.get(i);
                    if (contract == null) continue;

                    // A tag from this thread means this call is nested inside its own registration
                    // of the same contract. Waiting would never end, because the tag is not
                    // cleared while this thread sleeps, so a snapshot is taken instead.
                    if (pendingContracts.isTaggedHere(contract)) {
                        if (tradeBidAskContractsInSameThread == null)
                            tradeBidAskContractsInSameThread = new ObjectList(contracts.size() - i);
                        tradeBidAskContractsInSameThread.add(contract);
                    } else if (pendingContracts.isTagged(contract)) {
                        if (tradeBidAskContracts == null)
                            tradeBidAskContracts = new ObjectList(contracts.size() - i);
                        tradeBidAskContracts.add(contract);
                    } else { // the contract is not being registered by any thread

                        FormulaRow oldRow = quotes.get(contract);
                        if (oldRow != null) {
                            // The ref is added before getPreferredLevel is read, so the comparison
                            // below sees this request.
                            oldRow.increaseLevelRef(level);
                            BidAskMode preferredLevel = oldRow.getPreferredLevel();
                            if (preferredLevel == oldRow.getLevel()) {
                                if (nonRegisteredQuotes == null)
                                    nonRegisteredQuotes = new FormulaTable(contracts.size() - i);
                                nonRegisteredQuotes.put(contract, oldRow);
                            } else {
                                if (registeredQuotes == null)
                                    registeredQuotes = new FormulaTable(contracts.size() - i);
                                registeredQuotes.put(contract, oldRow);
                            }
                        } else {
                            if (unregisteredContracts == null)
                                unregisteredContracts = new ObjectList(contracts.size() - i);
                            unregisteredContracts.add(contract);
                        }
                    }
                }

                // Tags are set in the same locked block as the checks, so no other thread can find
                // these contracts untagged in between.
                if (unregisteredContracts != null)
                    for (int i = 0; i < unregisteredContracts.size(); i++) {
                        Strategy contract = (Strategy) unregisteredContracts.get(i);
                        pendingContracts.tag(contract);
                    }

                // tag BA contracts too
                if (registeredQuotes != null) {
                    // Rows waiting for a level reset are tagged as well, so other threads wait
                    // until resetLevels is done with them.
                    FormulaKeyList baContracts = registeredQuotes.getKeys();
                    for (int i = 0; i < baContracts.size(); i++) {
                        Strategy contract = baContracts.getAt(i);
                        pendingContracts.tag(contract);
                    }
                }
            }

            if (unregisteredContracts != null) {
                // Server registration runs without the lock. Other threads asking for these
                // contracts meanwhile see the tags and wait.
                chart = registerWithServer(unregisteredContracts.getView(), level);
                synchronized (lock) {
                    // Rows are published and untagged in one locked block, so a waiting thread
                    // that sees the tag gone also finds the row.
                    quotes.putAll(chart);

                    for (int i = 0; i < unregisteredContracts.size(); i++) {
                        Strategy contract = (Strategy) unregisteredContracts.get(i);
                        QuoteModel newRow = chart == null ? null : (QuoteModel) chart.get(contract);
                        // The first ref on a new row is added here, once the row is visible in
                        // quotes.
                        if (newRow != null) newRow.increaseLevelRef(level);
                        pendingContracts.untag(contract);
                    }
                }
                unregisteredContracts.release();
            }

            if (tradeBidAskContractsInSameThread != null) { // already being registered by this thread: take a snapshot
                if (debug) {
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[......]STR:@").append(level).append(" registering calls in the same thread:");
                    for (int i = 0; i < tradeBidAskContractsInSameThread.size(); i++) {
                        if (i > 0) sb.append(", ");
                        sb.append(tradeBidAskContractsInSameThread.get(i));
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }

                try {
                    // Wrapped separately so a snapshot failure is reported while the results from
                    // the other branches are kept.
                    FormulaTable snapshotChart = fetchServerSnapshot(tradeBidAskContractsInSameThread.getView(), level);
                    if (chart == null)
                        chart = new FormulaTable(tradeBidAskContractsInSameThread.size());
                    chart.putAll(snapshotChart);
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "STR - register regular quotes - this thread set");
                }

                tradeBidAskContractsInSameThread.release();
            }

            if (registeredQuotes != null) {
                FormulaKeyList baContracts = registeredQuotes.getKeys();

                ObjectList baQuotes = new ObjectList(baContracts.size());
                for (int i = 0; i < baContracts.size(); i++)
                    baQuotes.add(registeredQuotes.get(baContracts.getAt(i)));
                // The level reset runs outside the lock while the rows are still tagged; they are
                // untagged only after it.
                resetLevels(baQuotes.getView());
                baQuotes.release();

                if (chart == null)
                    chart = new FormulaTable(baContracts.size());
                chart.putAll(registeredQuotes);

                synchronized (lock) {
                    for (int i = 0; i < baContracts.size(); i++) {
                        Strategy contract = baContracts.getAt(i);
                        pendingContracts.untag(contract);
                    }
                }

                registeredQuotes.release();
            }

            // waiting for the arrival block
            int sleepCount;
            // Polls every 10 ms until none of these contracts is tagged. sleepCount is reset after
            // each sleep and set to 1 at the first tagged contract; a failed or interrupted sleep
            // breaks out at once. Example: with A and B, if B is still tagged on the first pass,
            // the count is 1 and the loop sleeps again; if neither is tagged on the next pass, the
            // count is 0 and the loop ends.
            if (tradeBidAskContracts != null) {
                do {
                    try {
                        Thread.sleep(10);

                        sleepCount = 0;
                    } catch (Throwable t) {
                        break;
                    }
                    for (int i = 0; i < tradeBidAskContracts.size(); i++) {
                        Strategy contract = (Strategy) tradeBidAskContracts.get(i);
                        if (pendingContracts.isTagged(contract)) {
                            sleepCount++;
                            break;
                        }
                    }
                } while (sleepCount != 0);

                // After the wait, rows are sorted as in the untagged branch. A contract whose row
                // is still absent, for example because the other thread's registration produced
                // none, is left out.
                FormulaTable baRegisteredQuotes = null;
                synchronized (lock) {
                    for (int i = 0; i < tradeBidAskContracts.size(); i++) {
                        Strategy contract = (Strategy) tradeBidAskContracts.get(i);
                        FormulaRow newRow = quotes.get(contract);
                        if (newRow != null) {
                            newRow.increaseLevelRef(level);
                            BidAskMode preferredLevel = newRow.getPreferredLevel();
                            if (preferredLevel == newRow.getLevel()) { // already registered
                                if (chart == null)
                                    chart = new FormulaTable(tradeBidAskContracts.size() - i);
                                chart.put(contract, newRow);
                            } else {
                                if (baRegisteredQuotes == null)
                                    baRegisteredQuotes = new FormulaTable(tradeBidAskContracts.size() - i);
                                baRegisteredQuotes.put(contract, newRow);
                            }
                        }
                    }
                    // Rows that need a level reset are tagged again for the length of resetLevels,
                    // as above.
                    if (baRegisteredQuotes != null) {
                        FormulaKeyList baContracts = baRegisteredQuotes.getKeys();
                        for (int i = 0; i < baContracts.size(); i++) {
                            Strategy contract = baContracts.getAt(i);
                            pendingContracts.tag(contract);
                        }
                    }
                }

                if (baRegisteredQuotes != null) {
                    FormulaKeyList baContracts = baRegisteredQuotes.getKeys();
                    ObjectList baQuotes = new ObjectList(baContracts.size());
                    for (int i = 0; i < baContracts.size(); i++)
                        baQuotes.add(baRegisteredQuotes.get(baContracts.getAt(i)));
                    resetLevels(baQuotes.getView());
                    baQuotes.release();

                    if (chart == null)
                        chart = new FormulaTable(baContracts.size());
                    chart.putAll(baRegisteredQuotes);

                    synchronized (lock) {
                        for (int i = 0; i < baContracts.size(); i++) {
                            Strategy contract = baContracts.getAt(i);
                            pendingContracts.untag(contract);
                        }
                    }

                    baRegisteredQuotes.release();
                }

                tradeBidAskContracts.release();
            }

            // Rows that were already at their preferred level are merged last.
            if (nonRegisteredQuotes != null) {
                if (chart == null)
                    chart = new FormulaTable(nonRegisteredQuotes.getKeys().size());
                chart.putAll(nonRegisteredQuotes);
                nonRegisteredQuotes.release();
            }

            if (debug) {
                for (int i = 0; i < contracts.size(); i++) {
                    Strategy contract = (Strategy) contracts.get(i);
                    FormulaRow quote = chart == null ? null : chart.get(contract);
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[.......]STR: ").append(contract);
                    if (quote != null) {
                        sb.append(" (");
                        if (level == BidAskMode.NO_BID_ASK) sb.append('+');
                        sb.append("TD=").append(quote.getLevelRef(BidAskMode.NO_BID_ASK)).append(", ");
                        if (level == BidAskMode.TOP_BID_ASK) sb.append('+');
                        sb.append("BA=").append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));
                        sb.append(')');
                    } else
                        sb.append(" null");
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "register regular quotes");
        }

        return chart;
    }

    // Splits contracts by isPerpetual, skipping nulls, and registers the regular ones before the
    // perpetuals. Returns the merged table, or null when neither path produced rows. If a
    // perpetual's alias is also in the list, that alias row gains two refs, one from each path.
    private FormulaTable registerMixedQuotes(ObjectListView contracts, BidAskMode level) {
        FormulaTable chart = null;
        try {
            ObjectList nonPerpetualContracts = null;
            ObjectList perpetualContracts = null;

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                if (contract == null) continue;
                if (isPerpetual(contract)) {
                    if (perpetualContracts == null)
                        perpetualContracts = new ObjectList(contracts.size() - i);
                    perpetualContracts.add(contract);
                } else {
                    if (nonPerpetualContracts == null)
                        nonPerpetualContracts = new ObjectList(contracts.size() - i);
                    nonPerpetualContracts.add(contract);
                }
            }

            if (nonPerpetualContracts != null) {
                chart = registerRegularQuotes(nonPerpetualContracts.getView(), level);
                nonPerpetualContracts.release();
            }

            if (perpetualContracts != null) {
                FormulaTable perpChart = registerPerpetualQuotes(perpetualContracts.getView(), level);
                if (perpChart != null) {
                    if (chart == null)
                        chart = perpChart;
                    else {
                        chart.putAll(perpChart);
                        perpChart.release();
                    }
                }
                perpetualContracts.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "register quotes");
        }
        return chart;
    }

    // Builds a new row for every listed contract at the given level, with its trade feed and, at
    // TOP_BID_ASK only, its bid/ask feed. The rows are not published here: the caller puts them
    // into quotes and adds their refs. Observers get onAdd once all rows are built. Returns null
    // when not started or given no contracts.
    private FormulaTable registerWithServer(ObjectListView contracts, BidAskMode level) {
        if (!started) return null;
        if (contracts == null || contracts.size() == 0) return null;

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" registering to server:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        // Bid/ask feeds are resolved only for TOP_BID_ASK, so NO_BID_ASK rows start with a null
        // bid/ask feed.
        HashMap baMap = level == BidAskMode.TOP_BID_ASK ? resolveBidAskMap(contracts) : null;
        HashMap tdMap = resolveTradeMap(contracts);

        FormulaTable chart = new FormulaTable(contracts.size());

        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            MarketDepthFeed tdFeed = tdMap == null ? null : (MarketDepthFeed) tdMap.get(contract);
            ObservableDataSet baFeed = baMap == null ? null : (ObservableDataSet) baMap.get(contract);

            FormulaRow newRow = new FormulaRow(contract);
            newRow.setLevel(level);
            newRow.setTradeFeed(tdFeed);
            newRow.setBidAskFeed(baFeed);

            // A missing trade feed records a failure that onStrategyReceived and onRfq can retry;
            // a present feed clears any earlier failure.
            if (tdFeed == null) registeredContracts.addFailure(contract);
            else registeredContracts.removeFailure(contract);

            chart.put(contract, newRow);
        }

        for (int i = 0; i < observers.size(); i++) {
            RowListener observer = (RowListener) observers.get(i);
            observer.onAdd(contracts, level);
        }

        return chart;
    }

    // Resolves bid/ask feeds keyed by contract. If the lookup gives one source for all contracts,
    // the whole list goes to a single resolveBidAskGroup call. The first differing source stops
    // the scan, and the contracts are grouped by source, with one call per group and the results
    // merged. Example: A and B on SERVER and C on OPTIONS stop at C and give the groups [A, B] and
    // [C]. An empty list returns an empty map.
    private HashMap resolveBidAskMap(ObjectListView contracts) {
        DataSource2 commonResolvedSource = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.BIDS_ASKS);
            if (i == 0)
                commonResolvedSource = ds;
            else if (ds != commonResolvedSource) {
                commonResolvedSource = null;
                break;
            }
        }
        if (commonResolvedSource != null)
            return resolveBidAskGroup(contracts, commonResolvedSource);
        else {
            HashMap sourceGroups = new HashMap(DataSource2.count());

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.BIDS_ASKS);
                ObjectList sourceGroup = (ObjectList) sourceGroups.get(ds);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    sourceGroups.put(ds, sourceGroup);
                }
                sourceGroup.add(contract);
            }

            HashMap allMaps = new HashMap(contracts.size());
            for (Iterator i = sourceGroups.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 ds = (DataSource2) entry.getKey();
                ObjectList sourceGroup = (ObjectList) entry.getValue();
                HashMap groupedMap = resolveBidAskGroup(sourceGroup.getView(), ds);
                if (groupedMap != null)
                    allMaps.putAll(groupedMap);
                sourceGroup.release();
            }
            sourceGroups.clear();

            return allMaps;
        }
    }

    // For a source accepted by OrderRouter.isAcceptedStatus, the contracts are split again by
    // OrderRouter.routeBackOffice. Groups whose routed source is also accepted are built through
    // the provider of the original source. Other groups recurse with their routed source, which
    // takes the direct branch, so the recursion is one level deep. Contracts with no route get no
    // feed and are recorded in bidAskUnresolvedContracts.
    private HashMap resolveBidAskGroup(ObjectListView contracts, DataSource2 source) {
        if (OrderRouter.isAcceptedStatus(source)) {
            HashMap targetMap = null;
            ObjectList osContracts = new ObjectList(0);
            HashMap osGroupedContracts = new HashMap(1);
            splitByBidAskSource(contracts, osGroupedContracts, osContracts);
            for (Iterator i = osGroupedContracts.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 osSource = (DataSource2) entry.getKey();
                ObjectList osSourceContracts = (ObjectList) entry.getValue();
                HashMap groupedDsMap = null;
                if (OrderRouter.isAcceptedStatus(osSource)) {
                    DataSourcesLogger.log(osSourceContracts.getView(), "STR - BA - RG - OE");
                    MdpService dsProvider = getDataProvider(source);
                    groupedDsMap = dsProvider == null ? null : dsProvider.buildStatus(osSourceContracts.getView());
                    DataSourcesLogger.log(targetMap == null ? null : targetMap.keySet().iterator(), "STR - BA - RG - SCS");
                } else {
                    groupedDsMap = resolveBidAskGroup(osSourceContracts.getView(), osSource);
                    // cache strategies that have been resolved to sub-strategies
                    if (osSource == DataSource2.SERVER) {
                        for (int n = 0; n < osSourceContracts.size(); n++) {
                            Strategy contract = (Strategy) osSourceContracts.get(n);
                            // unregisterBidAskGroup later finds these contracts in the set and
                            // sends them back through SERVER.
                            bidAskStrategyContracts.add(contract);
                        }
                    }
                }
                if (groupedDsMap != null) {
                    // The first non-null group map becomes the result; later maps are copied into
                    // it and then cleared.
                    if (targetMap == null)
                        targetMap = groupedDsMap;
                    else {
                        targetMap.putAll(groupedDsMap);
                        groupedDsMap.clear();
                    }
                }
                osSourceContracts.release();
            }
            osGroupedContracts.clear();

            // Recorded so that unregisterBidAskGroup drops these contracts without calling any
            // provider.
            if (osContracts.size() > 0) {
                DataSourcesLogger.log(osContracts.getView(), "STR - BA - RG - NULL");
                for (int i = 0; i < osContracts.size(); i++) {
                    Strategy contract = (Strategy) osContracts.get(i);
                    bidAskUnresolvedContracts.add(contract);
                }
            }
            osContracts.release();

            return targetMap;
        } else {
            // Direct branch: a single buildStatus call on the source's provider. A missing
            // provider gives null, so these contracts get no bid/ask feed.
            DataSourcesLogger.log(contracts, "STR - BA - RG - " + source.getCode());
            MdpService dsProvider = getDataProvider(source);
            HashMap groupedDsMap = dsProvider == null ? null : dsProvider.buildStatus(contracts);
            DataSourcesLogger.log(groupedDsMap == null ? null : groupedDsMap.keySet().iterator(), "STR - BA - RG - SCS");
            return groupedDsMap;
        }
    }

    // Trade counterpart of resolveBidAskMap. It uses the TRADES lookup and resolveTradeGroup, with
    // the same single-call path when all contracts share one source.
    private HashMap resolveTradeMap(ObjectListView contracts) {
        DataSource2 commonResolvedSource = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
            if (i == 0)
                commonResolvedSource = ds;
            else if (ds != commonResolvedSource) {
                commonResolvedSource = null;
                break;
            }
        }
        if (commonResolvedSource != null)
            return resolveTradeGroup(contracts, commonResolvedSource);
        else {
            HashMap sourceGroups = new HashMap(DataSource2.count());

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
                ObjectList sourceGroup = (ObjectList) sourceGroups.get(ds);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    sourceGroups.put(ds, sourceGroup);
                }
                sourceGroup.add(contract);
            }

            HashMap allMaps = new HashMap(contracts.size());
            for (Iterator i = sourceGroups.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 ds = (DataSource2) entry.getKey();
                ObjectList sourceGroup = (ObjectList) entry.getValue();
                HashMap groupMap = resolveTradeGroup(sourceGroup.getView(), ds);
                if (groupMap != null)
                    allMaps.putAll(groupMap);
                sourceGroup.release();
            }
            sourceGroups.clear();

            return allMaps;
        }
    }

    // Trade counterpart of resolveBidAskGroup. OrderRouter.routeTrade splits the contracts, and
    // accepted groups use buildParams on the original source's provider. Groups routed to SERVER
    // are recorded in tradeStrategyContracts and unrouted contracts in tradeUnresolvedContracts.
    private HashMap resolveTradeGroup(ObjectListView contracts, DataSource2 source) {
        if (OrderRouter.isAcceptedStatus(source)) {
            HashMap targetMap = null;
            ObjectList osContracts = new ObjectList(0);
            HashMap osGroupedContracts = new HashMap(1);
            splitByTradeSource(contracts, osGroupedContracts, osContracts);
            for (Iterator i = osGroupedContracts.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 osSource = (DataSource2) entry.getKey();
                ObjectList osSourceContracts = (ObjectList) entry.getValue();
                HashMap groupMap = null;
                if (OrderRouter.isAcceptedStatus(osSource)) {
                    DataSourcesLogger.log(osSourceContracts.getView(), "STR - TD - RG - OE");
                    MdpService dsProvider = getDataProvider(source);
                    groupMap = dsProvider == null ? null : dsProvider.buildParams(osSourceContracts.getView());
                    DataSourcesLogger.log(targetMap == null ? null : targetMap.keySet().iterator(), "STR - TD - RG - SCS");
                } else {
                    groupMap = resolveTradeGroup(osSourceContracts.getView(), osSource);
                    // cache strategies that have been resolved to sub-strategies
                    if (osSource == DataSource2.SERVER) {
                        for (int n = 0; n < osSourceContracts.size(); n++) {
                            Strategy contract = (Strategy) osSourceContracts.get(n);
                            // unregisterTradeGroup later finds these contracts in the set and
                            // sends them back through SERVER.
                            tradeStrategyContracts.add(contract);
                        }
                    }
                }
                if (groupMap != null) {
                    if (targetMap == null)
                        targetMap = groupMap;
                    else {
                        targetMap.putAll(groupMap);
                        groupMap.clear();
                    }
                }
                osSourceContracts.release();
            }
            osGroupedContracts.clear();

            if (osContracts.size() > 0) {
                DataSourcesLogger.log(osContracts.getView(), "STR - TD - RG - NULL");
                for (int i = 0; i < osContracts.size(); i++) {
                    Strategy contract = (Strategy) osContracts.get(i);
                    // These contracts never got a trade feed, so unregisterTradeGroup drops them
                    // without a provider call.
                    tradeUnresolvedContracts.add(contract);
                }
            }
            osContracts.release();

            return targetMap;
        } else {
            DataSourcesLogger.log(contracts, "STR - TD - RG - " + source.getCode());
            MdpService dsProvider = getDataProvider(source);
            // A missing provider gives null, which leaves these contracts without a trade feed;
            // registerWithServer then records them as failures.
            HashMap groupMap = dsProvider == null ? null : dsProvider.buildParams(contracts);
            DataSourcesLogger.log(groupMap == null ? null : groupMap.keySet().iterator(), "STR - TD - RG - SCS");
            return groupMap;
        }
    }

    // Changes no refs now. The contracts are queued in the unregister task per level, and
    // registerQuotes can still recover them before the task runs unregisterStrategyQuotes. Returns
    // at once when not started.
    public void unregisterContracts(ObjectListView contracts, BidAskMode level) {
        if (!started) return;

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]STR:@").append(level).append(" unregistering contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        subscriptions.addContract(contracts, level);
    }

    // Runs from the unregister task and from reloadPerpetualsFor, dropping one ref at the level
    // for each listed contract. A perpetual first loses a ref on its proxy, which is removed at
    // zero, and is then replaced by its alias so the alias row loses one too. Rows left whose
    // preferred level differs from their current level are reset afterwards, outside the lock.
    private void unregisterStrategyQuotes(ObjectListView contracts, BidAskMode level) {
        try {
            ObjectList baUnregisteredQuotes = null;

            // Aliases are resolved before the lock is taken.
            Hashtable perpAliases = resolveContractAliases(contracts);

            ObjectList resolvedContracts = new ObjectList(contracts.size());
            synchronized (lock) {
                for (int i = 0; i < contracts.size(); i++) {
                    Strategy contract = (Strategy) contracts.get(i);
                    if (contract == null) continue;

                    if (isPerpetual(contract)) {
                        // A perpetual with no alias is skipped entirely, so neither its proxy nor
                        // any alias row is decremented.
                        if (perpAliases == null) continue;
                        Strategy nonPerpContract = (Strategy) perpAliases.get(contract);
                        if (nonPerpContract == null) continue;
                        FormulaRowProxy perpQuote = (FormulaRowProxy) quotes.get(contract);
                        if (perpQuote != null) {
                            perpQuote.decreaseLevelRef(level);

                            if (debug) {
                                StringBuilder sb = StringBuilderPool.borrow();
                                sb.append("[.......]STR: ").append(contract).append(" (");
                                if (level == BidAskMode.NO_BID_ASK) sb.append('-');
                                sb.append("TD=").append(perpQuote.getLevelRef(BidAskMode.NO_BID_ASK)).append(", ");
                                if (level == BidAskMode.TOP_BID_ASK) sb.append('-');
                                sb.append("BA=").append(perpQuote.getLevelRef(BidAskMode.TOP_BID_ASK));
                                sb.append(')');
                                ConsoleLogger.println(sb.toString());
                                StringBuilderPool.recycle(sb);
                            }

                            // At zero refs the proxy leaves quotes and is released; its alias row
                            // is then handled by releaseUnusedQuotes like any other row.
                            if (perpQuote.getLevelCount() == 0) {
                                quotes.remove(contract);
                                perpQuote.release();
                            }
                        }
                        contract = nonPerpContract;
                    }

                    resolvedContracts.add(contract);
                }
            }

            // Decrements each resolved contract once per occurrence, and unregisters from the
            // server the rows that reach zero.
            releaseUnusedQuotes(resolvedContracts.getView(), level);

            synchronized (lock) {
                for (int i = 0; i < resolvedContracts.size(); i++) {
                    Strategy contract = (Strategy) resolvedContracts.get(i);
                    FormulaRow quote = quotes.get(contract);
                    // Rows still present after the decrement whose preferred level differs from
                    // their current level are collected for a reset.
                    if (quote != null && quote.getPreferredLevel() != quote.getLevel()) {
                        if (baUnregisteredQuotes == null)
                            baUnregisteredQuotes = new ObjectList(resolvedContracts.size() - i);
                        // indexOf keeps each row once, even when several listed contracts lead to
                        // it, such as two perpetuals that share one alias.
                        if (baUnregisteredQuotes.indexOf(quote) < 0)
                            baUnregisteredQuotes.add(quote);
                    }
                }
            }

            resolvedContracts.release();

            if (baUnregisteredQuotes != null) {
                resetLevels(baUnregisteredQuotes.getView());
                baUnregisteredQuotes.release();
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "unregister strategy quotes");
        }
    }

    // Drops one ref at the level for each listed contract. Then, under the same lock, it removes
    // and releases the rows whose level count reached zero, and returns with no server call when
    // none did. The server unregister runs after the lock is released and covers only the removed
    // contracts.
    private void releaseUnusedQuotes(ObjectListView contracts, BidAskMode level) {
        ObjectList unregisteredContracts = null;

        synchronized (lock) {
            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                if (contract == null) continue;

                FormulaRow quote = quotes.get(contract);
                if (quote != null) {
                    quote.decreaseLevelRef(level);

                    if (debug) {
                        StringBuilder sb = StringBuilderPool.borrow();
                        sb.append("[.......]STR: ").append(contract).append(" (");
                        if (level == BidAskMode.NO_BID_ASK) sb.append('-');
                        sb.append("TD=").append(quote.getLevelRef(BidAskMode.NO_BID_ASK)).append(", ");
                        if (level == BidAskMode.TOP_BID_ASK) sb.append('-');
                        sb.append("BA=").append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));
                        sb.append(')');
                        ConsoleLogger.println(sb.toString());
                        StringBuilderPool.recycle(sb);
                    }

                    if (quote.getLevelCount() == 0) {
                        if (unregisteredContracts == null)
                            unregisteredContracts = new ObjectList(contracts.size() - i);
                        unregisteredContracts.add(contract);
                    }
                }
            }

            if (unregisteredContracts == null) return;

            for (int i = 0; i < unregisteredContracts.size(); i++) {
                Strategy contract = (Strategy) unregisteredContracts.get(i);
                if (contract == null) continue;
                // Checked again because a contract can appear twice in the list; only its first
                // occurrence still finds a row to remove.
                FormulaRow quote = quotes.get(contract);
                if (quote != null) {
                    quotes.remove(contract);
                    quote.release();
                }
            }
        }

        // The rows are already gone from quotes here, so resolveTradeSource and
        // resolveBidAskSource fall back to the router lookup for these contracts.
        unregisterFromServer(unregisteredContracts, level);
        unregisteredContracts.release();
    }

    // Undoes registerWithServer for contracts whose rows were removed. Bid/ask feeds are
    // unregistered only when the level is TOP_BID_ASK, trade feeds always. Recorded failures for
    // these contracts are cleared, and observers get onRemove. Null or empty input does nothing.
    private void unregisterFromServer(ObjectList contracts, BidAskMode level) {
        if (contracts == null || contracts.size() == 0) return;

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" unregistering from server: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        if (level == BidAskMode.TOP_BID_ASK)
            unregisterBidAsk(contracts.getView());
        unregisterTrades(contracts.getView());

        // hasAnyFailure lets the per-contract removal be skipped when nothing is recorded.
        if (registeredContracts.hasAnyFailure()) {
            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                registeredContracts.removeFailure(contract);
            }
        }

        for (int i = 0; i < observers.size(); i++) {
            RowListener observer = (RowListener) observers.get(i);
            observer.onRemove(contracts.getView(), level);
        }
    }

    // Prefers the source reported by the row's trade feed and falls back to the router's current
    // lookup when there is no row or feed. This keeps unregistering aimed at the provider the feed
    // was taken from, even after the configuration changed.
    private DataSource2 resolveTradeSource(Strategy contract) {
        FormulaRow quote = quotes.get(contract);
        MarketDepthFeed trades = quote != null ? quote.getTradeFeed() : null;
        DataSource2 ds = trades != null ? trades.getSource() : null;
        if (ds == null)
            ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
        return ds;
    }

    // Bid/ask counterpart of resolveTradeSource.
    private DataSource2 resolveBidAskSource(Strategy contract) {
        FormulaRow quote = quotes.get(contract);
        ObservableDataSet bidAsks = quote != null ? quote.getBidAskFeed() : null;
        DataSource2 ds = bidAsks != null ? bidAsks.getSource() : null;
        if (ds == null)
            ds = dataSourceRouter.lookup(contract, DataSetType.BIDS_ASKS);
        return ds;
    }

    // Groups contracts like resolveBidAskMap, but takes sources from resolveBidAskSource so each
    // feed is released at the source it came from. It makes one unregisterBidAskGroup call per
    // source.
    private void unregisterBidAsk(ObjectListView contracts) {
        DataSource2 commonResolvedSource = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 ds = resolveBidAskSource(contract);
            if (i == 0)
                commonResolvedSource = ds;
            else if (ds != commonResolvedSource) {
                commonResolvedSource = null;
                break;
            }
        }
        if (commonResolvedSource != null)
            unregisterBidAskGroup(contracts, commonResolvedSource);
        else {
            HashMap sourceGroups = new HashMap(DataSource2.count());

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                DataSource2 ds = resolveBidAskSource(contract);
                ObjectList sourceGroup = (ObjectList) sourceGroups.get(ds);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    sourceGroups.put(ds, sourceGroup);
                }
                sourceGroup.add(contract);
            }

            for (Iterator i = sourceGroups.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 ds = (DataSource2) entry.getKey();
                ObjectList sourceGroup = (ObjectList) entry.getValue();
                unregisterBidAskGroup(sourceGroup.getView(), ds);
                sourceGroup.release();
            }

            sourceGroups.clear();
        }
    }

    // For an accepted source, contracts found in bidAskStrategyContracts were resolved through
    // SERVER and are unregistered there. Contracts found in bidAskUnresolvedContracts never got a
    // feed and are only dropped from the set. The rest go to the source's provider through
    // applyStatusUpdate. Set.remove both tests and clears membership, so the recursive SERVER call
    // cannot route the same contracts back here. Other sources send the whole list to their
    // provider.
    private void unregisterBidAskGroup(ObjectListView contracts, DataSource2 source) {
        if (OrderRouter.isAcceptedStatus(source)) {
            ObjectList cachedContracts = null;
            ObjectList osContracts = new ObjectList(contracts.size());
            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                if (bidAskStrategyContracts.remove(contract)) {
                    if (cachedContracts == null)
                        cachedContracts = new ObjectList(contracts.size() - i);
                    cachedContracts.add(contract);
                } else if (!bidAskUnresolvedContracts.remove(contract))
                    osContracts.add(contract);
            }

            if (cachedContracts != null) {
                unregisterBidAskGroup(cachedContracts.getView(), DataSource2.SERVER);
                cachedContracts.release();
            }

            if (osContracts.size() > 0) {
                DataSourcesLogger.log(osContracts.getView(), "STR - BA - UR - OE");
                MdpService dsProvider = getDataProvider(source);
                if (dsProvider != null)
                    dsProvider.applyStatusUpdate(osContracts.getView());
            }
            osContracts.release();
        } else {
            if (contracts.size() > 0) {
                DataSourcesLogger.log(contracts, "STR - BA - UR - " + source.getCode());
                MdpService dsProvider = getDataProvider(source);
                if (dsProvider != null)
                    dsProvider.applyStatusUpdate(contracts);
            }
        }
    }

    // Trade counterpart of unregisterBidAsk, using resolveTradeSource and unregisterTradeGroup.
    private void unregisterTrades(ObjectListView contracts) {
        DataSource2 commonResolvedSource = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 ds = resolveTradeSource(contract);
            if (i == 0)
                commonResolvedSource = ds;
            else if (ds != commonResolvedSource) {
                commonResolvedSource = null;
                break;
            }
        }
        if (commonResolvedSource != null)
            unregisterTradeGroup(contracts, commonResolvedSource);
        else {
            HashMap sourceGroups = new HashMap(DataSource2.count());

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                DataSource2 ds = resolveTradeSource(contract);
                ObjectList sourceGroup = (ObjectList) sourceGroups.get(ds);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    sourceGroups.put(ds, sourceGroup);
                }
                sourceGroup.add(contract);
            }

            for (Iterator i = sourceGroups.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 ds = (DataSource2) entry.getKey();
                ObjectList sourceGroup = (ObjectList) entry.getValue();
                unregisterTradeGroup(sourceGroup.getView(), ds);
                sourceGroup.release();
            }

            sourceGroups.clear();
        }
    }

    // Trade counterpart of unregisterBidAskGroup, using tradeStrategyContracts,
    // tradeUnresolvedContracts and applyParams.
    private void unregisterTradeGroup(ObjectListView contracts, DataSource2 source) {
        if (OrderRouter.isAcceptedStatus(source)) {
            ObjectList cachedContracts = null;
            ObjectList osContracts = new ObjectList(contracts.size());
            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                if (tradeStrategyContracts.remove(contract)) {
                    if (cachedContracts == null)
                        cachedContracts = new ObjectList(contracts.size() - i);
                    cachedContracts.add(contract);
                } else if (!tradeUnresolvedContracts.remove(contract))
                    osContracts.add(contract);
            }

            if (cachedContracts != null) {
                unregisterTradeGroup(cachedContracts.getView(), DataSource2.SERVER);
                cachedContracts.release();
            }

            if (osContracts.size() > 0) {
                DataSourcesLogger.log(osContracts.getView(), "STR - TD - UR - OE");
                MdpService dsProvider = getDataProvider(source);
                if (dsProvider != null)
                    dsProvider.applyParams(osContracts.getView());
            }
            osContracts.release();
        } else {
            if (contracts.size() > 0) {
                DataSourcesLogger.log(contracts, "STR - TD - UR - " + source.getCode());
                MdpService dsProvider = getDataProvider(source);
                if (dsProvider != null)
                    dsProvider.applyParams(contracts);
            }
        }
    }

    // Returns a detached copy of the registered row when that row's level covers the request.
    // Perpetuals are snapshotted through their underlying and wrapped in an unregistered
    // FormulaRowProxy. Other contracts are fetched from the server. The result is never entered in
    // quotes.
    public FormulaRow snapshotQuote(Strategy contract, BidAskMode level) {
        if (!started) return null;

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]STR:@").append(level).append(" snapshoting contracts:");
            sb.append(contract);
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        FormulaRow quote = null;
        gate.register();
        try {
            quote = quotes.get(contract);
            // compareTo orders BidAskMode values by declaration, so a row whose level is at or
            // after the requested one is copied instead of fetched.
            if (quote != null && quote.getLevel().compareTo(level) >= 0) {
                FormulaRow copiedQuote = new FormulaRow(contract);
                // The copy is a new FormulaRow that is never put into quotes and gets no refs.
                copiedQuote.copyFrom(quote);
                return copiedQuote;
            }

            if (isPerpetual(contract)) {
                // resolveUnderlying gives null when no usable underlying exists, and the snapshot
                // is then null.
                Strategy nonperpContract = resolveUnderlying(contract);
                if (nonperpContract == null) return null;

                // Recurses with the underlying, then wraps the row found or fetched for it in a
                // proxy keyed by the perpetual.
                FormulaRow nonPerpQuote = snapshotQuote(nonperpContract, level);
                return nonPerpQuote == null ? null : new FormulaRowProxy(contract, nonPerpQuote);
            }

            ObjectList contracts = new ObjectList(1);
            contracts.add(contract);
            // Any other contract gets a one-element server snapshot; the temporary table is
            // released once its row is taken.
            FormulaTable chart = fetchServerSnapshot(contracts.getView(), level);
            contracts.release();
            if (chart != null) {
                quote = chart.get(contract);
                chart.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "snapshot one strategy quote");
        }
        gate.endRegister();
        return quote;
    }

    // Copies the rows that already cover the level and fetches all the others from the server in
    // one snapshot call, asking for the alias in place of any contract that has one. Perpetual
    // results are wrapped in FormulaRowProxy keyed by the perpetual. None of the returned rows are
    // put into quotes or counted. Returns an empty table when not started.
    public FormulaTable snapshotQuotes(ObjectListView contracts, BidAskMode level) {
        if (!started) return new FormulaTable(0);

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]STR:@").append(level).append(" snapshoting contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        gate.register();
        FormulaTable chart = null;
        try {

            ObjectList incompleteContracts = new ObjectList(contracts.size());

            // Aliases are resolved outside the lock; only the copy-or-defer pass holds it.
            Hashtable perpAliases = resolveContractAliases(contracts);
            chart = new FormulaTable(contracts.size());
            synchronized (lock) {
                for (int i = 0; i < contracts.size(); i++) {
                    Strategy contract = (Strategy) contracts.get(i);
                    if (contract == null) continue;
                    FormulaRow quote = quotes.get(contract);
                    if (quote != null && quote.getLevel().compareTo(level) >= 0) {
                        FormulaRow copiedQuote = new FormulaRow(contract);
                        copiedQuote.copyFrom(quote);
                        chart.put(contract, copiedQuote);
                    } else {
                        // A perpetual with an alias is fetched under its alias, and the result is
                        // wrapped below.
                        if (perpAliases != null && perpAliases.get(contract) != null)
                            contract = (Strategy) perpAliases.get(contract);
                        incompleteContracts.add(contract);
                    }
                }
            }
            if (incompleteContracts.size() > 0) {
                FormulaTable secondChart = fetchServerSnapshot(incompleteContracts.getView(), level);
                for (int i = 0; i < contracts.size(); i++) {
                    Strategy contract = (Strategy) contracts.get(i);
                    // Contracts already copied in the first pass are skipped.
                    if (contract == null || chart.get(contract) != null) continue;
                    if (isPerpetual(contract)) {
                        if (perpAliases == null) continue;
                        Strategy nonPerpContract = (Strategy) perpAliases.get(contract);
                        if (nonPerpContract == null) continue;
                        FormulaRow quote = secondChart.get(nonPerpContract);
                        if (quote == null) continue;
                        quote = new FormulaRowProxy(contract, quote);
                        chart.put(contract, quote);
                    } else
                        chart.put(contract, secondChart.get(contract));
                }
            }
            incompleteContracts.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "snapshot quotes");
        }
        gate.endRegister();
        return chart;
    }

    // Builds detached rows for snapshots the way registerWithServer does, but from the snapshot
    // maps, with no failure records and no observer calls. Always returns a table, which is empty
    // when not started or given no contracts.
    private FormulaTable fetchServerSnapshot(ObjectListView contracts, BidAskMode level) {
        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" snapshoting from server:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        FormulaTable chart = new FormulaTable(contracts.size());
        if (!started || contracts.size() == 0) return chart;

        // Bid/ask data is fetched only for TOP_BID_ASK, as in registerWithServer.
        HashMap baMap = level == BidAskMode.TOP_BID_ASK ? snapshotBidAskMap(contracts) : null;
        HashMap tdMap = snapshotTradeMap(contracts);

        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);

            MarketDepthFeed tdFeed = tdMap == null ? null : (MarketDepthFeed) tdMap.get(contract);
            ObservableDataSet baFeed = baMap == null ? null : (ObservableDataSet) baMap.get(contract);

            FormulaRow newRow = new FormulaRow(contract);
            newRow.setLevel(level);
            newRow.setTradeFeed(tdFeed);
            newRow.setBidAskFeed(baFeed);

            chart.put(contract, newRow);
        }
        return chart;
    }

    // Snapshot counterpart of resolveBidAskMap, with one snapshotBidAskGroup call per source and
    // the same single-call path.
    private HashMap snapshotBidAskMap(ObjectListView contracts) {
        DataSource2 commonResolvedSource = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.BIDS_ASKS);
            if (i == 0)
                commonResolvedSource = ds;
            else if (ds != commonResolvedSource) {
                commonResolvedSource = null;
                break;
            }
        }
        if (commonResolvedSource != null)
            return snapshotBidAskGroup(contracts, commonResolvedSource);
        else {
            HashMap sourceGroups = new HashMap(DataSource2.count());

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.BIDS_ASKS);
                ObjectList sourceGroup = (ObjectList) sourceGroups.get(ds);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    sourceGroups.put(ds, sourceGroup);
                }
                sourceGroup.add(contract);
            }

            HashMap allMaps = new HashMap(contracts.size());
            for (Iterator i = sourceGroups.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 ds = (DataSource2) entry.getKey();
                ObjectList sourceGroup = (ObjectList) entry.getValue();
                HashMap groupMap = snapshotBidAskGroup(sourceGroup.getView(), ds);
                if (groupMap != null)
                    allMaps.putAll(groupMap);
                sourceGroup.release();
            }
            sourceGroups.clear();

            return allMaps;
        }
    }

    // Snapshot counterpart of resolveBidAskGroup using buildStats. Nothing is added to the
    // strategy or unresolved sets, since a snapshot leaves nothing to unregister later; unrouted
    // contracts are only logged.
    private HashMap snapshotBidAskGroup(ObjectListView contracts, DataSource2 source) {
        if (OrderRouter.isAcceptedStatus(source)) {
            HashMap targetMap = null;
            ObjectList osContracts = new ObjectList(0);
            HashMap osGroupedContracts = new HashMap(1);
            splitByBidAskSource(contracts, osGroupedContracts, osContracts);
            for (Iterator i = osGroupedContracts.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 osSource = (DataSource2) entry.getKey();
                ObjectList osSourceContracts = (ObjectList) entry.getValue();
                HashMap groupedDsMap = null;
                if (OrderRouter.isAcceptedStatus(osSource)) {
                    DataSourcesLogger.log(osSourceContracts.getView(), "STR - BA - SN - OE");
                    MdpService dsProvider = getDataProvider(source);
                    groupedDsMap = dsProvider == null ? null : dsProvider.buildStats(osSourceContracts.getView());
                    DataSourcesLogger.log(targetMap == null ? null : targetMap.keySet().iterator(), "STR - BA - SN - SCS");
                } else {
                    groupedDsMap = snapshotBidAskGroup(osSourceContracts.getView(), osSource);
                }
                if (groupedDsMap != null) {
                    if (targetMap == null)
                        targetMap = groupedDsMap;
                    else {
                        targetMap.putAll(groupedDsMap);
                        groupedDsMap.clear();
                    }
                }

                osSourceContracts.release();
            }
            osGroupedContracts.clear();

            if (osContracts.size() > 0)
                DataSourcesLogger.log(osContracts.getView(), "STR - BA - SN - NULL");
            osContracts.release();

            return targetMap;
        } else {
            DataSourcesLogger.log(contracts, "STR - BA - SN - " + source.getCode());
            MdpService dsProvider = getDataProvider(source);
            HashMap groupedDsMap = dsProvider == null ? null : dsProvider.buildStats(contracts);
            DataSourcesLogger.log(groupedDsMap == null ? null : groupedDsMap.keySet().iterator(), "STR - BA - SN - SCS");
            return groupedDsMap;
        }
    }

    // Snapshot counterpart of resolveTradeMap, with one snapshotTradeGroup call per source.
    private HashMap snapshotTradeMap(ObjectListView contracts) {
        DataSource2 commonResolvedSource = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
            if (i == 0)
                commonResolvedSource = ds;
            else if (ds != commonResolvedSource) {
                commonResolvedSource = null;
                break;
            }
        }
        if (commonResolvedSource != null)
            return snapshotTradeGroup(contracts, commonResolvedSource);
        else {
            HashMap sourceGroups = new HashMap(DataSource2.count());

            for (int i = 0; i < contracts.size(); i++) {
                Strategy contract = (Strategy) contracts.get(i);
                DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
                ObjectList sourceGroup = (ObjectList) sourceGroups.get(ds);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    sourceGroups.put(ds, sourceGroup);
                }
                sourceGroup.add(contract);
            }

            HashMap allMaps = new HashMap(contracts.size());
            for (Iterator i = sourceGroups.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 ds = (DataSource2) entry.getKey();
                ObjectList sourceGroup = (ObjectList) entry.getValue();
                HashMap groupMap = snapshotTradeGroup(sourceGroup.getView(), ds);
                if (groupMap != null)
                    allMaps.putAll(groupMap);
                sourceGroup.release();
            }
            sourceGroups.clear();

            return allMaps;
        }
    }

    // Snapshot counterpart of resolveTradeGroup using buildHealth, with no set bookkeeping;
    // unrouted contracts are only logged.
    private HashMap snapshotTradeGroup(ObjectListView contracts, DataSource2 source) {
        if (OrderRouter.isAcceptedStatus(source)) {
            HashMap targetMap = null;
            ObjectList osContracts = new ObjectList(0);
            HashMap osGroupedContracts = new HashMap(1);
            splitByTradeSource(contracts, osGroupedContracts, osContracts);
            for (Iterator i = osGroupedContracts.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                DataSource2 osSource = (DataSource2) entry.getKey();
                ObjectList osSourceContracts = (ObjectList) entry.getValue();
                HashMap groupMap = null;
                if (OrderRouter.isAcceptedStatus(osSource)) {
                    DataSourcesLogger.log(osSourceContracts.getView(), "STR - TD - SN - OE");
                    MdpService dsProvider = getDataProvider(source);
                    groupMap = dsProvider == null ? null : dsProvider.buildHealth(osSourceContracts.getView());
                    DataSourcesLogger.log(targetMap == null ? null : targetMap.keySet().iterator(), "STR - TD - SN - SCS");
                } else {
                    groupMap = snapshotTradeGroup(osSourceContracts.getView(), osSource);
                }
                if (groupMap != null) {
                    if (targetMap == null)
                        targetMap = groupMap;
                    else {
                        targetMap.putAll(groupMap);
                        groupMap.clear();
                    }
                }
                osSourceContracts.release();
            }
            osGroupedContracts.clear();

            if (osContracts.size() > 0)
                DataSourcesLogger.log(osContracts.getView(), "STR - TD - SN - NULL");
            osContracts.release();

            return targetMap;
        } else {
            DataSourcesLogger.log(contracts, "STR - TD - SN - " + source.getCode());
            MdpService dsProvider = getDataProvider(source);
            HashMap groupMap = dsProvider == null ? null : dsProvider.buildHealth(contracts);
            DataSourcesLogger.log(groupMap == null ? null : groupMap.keySet().iterator(), "STR - TD - SN - SCS");
            return groupMap;
        }
    }

    // A contract counts as perpetual when it is a reference, contains an adjustable part, has no
    // category, has a flagged exchange, or differs from its API form. The conversion is tested
    // last and runs only when every other test fails. So a contract whose API form differs also
    // goes through the alias path.
    private boolean isPerpetual(Strategy contract) {
        if (Strategies.isReference(contract)) return true;

        boolean perpetual = Strategies.containsAdjustable(contract) ||
                contract.getCategory() == null ||
                Strategies.hasFlaggedExchange(contract);
        if (!perpetual) {
            Strategy serverContract = (Strategy) ContractConverter.toApi(contract);
            perpetual = !contract.equals(serverContract);
        }
        return perpetual;
    }

    // Walks a perpetual to a contract that can be registered. It drops the flagged exchange,
    // dereferences, replaces an adjustable result by its standard form, normalizes a category-less
    // result through the cache, and finally takes the API form. Returns null when the standard or
    // normalize step gives nothing or gives back the same contract.
    private Strategy resolveUnderlying(Strategy contract) {
        if (Strategies.hasFlaggedExchange(contract))
            contract = Strategies.toImplicitExchange(contract);
        Strategy nonperpContract = Strategies.dereference(contract);
        if (Strategies.containsAdjustable(nonperpContract)) {
            Strategy standard = Strategies.toStandard(nonperpContract);
            if (standard != null && standard.equals(nonperpContract))
                standard = null;
            if (standard == null) return null;
            nonperpContract = standard;
        }
        if (nonperpContract.getCategory() == null) {
            Strategy normalized = cache.normalize(nonperpContract);
            if (normalized != null && normalized.equals(nonperpContract))
                normalized = null;
            if (normalized == null) return null;
            nonperpContract = normalized;
        }
        // The API form is returned whenever it differs from the contract found so far.
        Strategy ckey = (Strategy) ContractConverter.toApi(nonperpContract);
        if (!ckey.equals(nonperpContract))
            nonperpContract = ckey;
        return nonperpContract;
    }

    // Builds a map from each listed contract that needs one to the contract to register in its
    // place, or returns null when none does. Passes run in order: references through
    // resolveUnderlying, adjustable contracts through toStandard, category-less contracts through
    // cache.indexStrategies, flagged exchanges through toImplicitExchange, and last the API form.
    // A later pass can overwrite an entry from an earlier one.
    private Hashtable resolveContractAliases(ObjectListView contracts) {
        Hashtable perpAliases = null;

        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            if (Strategies.isReference(contract)) {
                Strategy underlying = resolveUnderlying(contract);
                // An underlying equal to the reference itself is not an alias and is left out.
                if (underlying == null || underlying.equals(contract)) continue;
                if (perpAliases == null)
                    perpAliases = new Hashtable(contracts.size() - i);
                perpAliases.put(contract, underlying);
            }
        }

        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            if (Strategies.isReference(contract)) continue;

            if (Strategies.containsAdjustable(contract)) {
                Strategy unadjusted = Strategies.toStandard(contract);
                if (unadjusted == null || unadjusted.equals(contract)) continue;
                if (perpAliases == null)
                    perpAliases = new Hashtable(contracts.size() - i);
                perpAliases.put(contract, unadjusted);
            }
        }

        // coldCache gathers category-less non-references to normalize in one cache call. An
        // adjustable one is represented by its standard alias, and is left out when no alias was
        // found.
        ObjectList coldCache = null;
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            if (Strategies.isReference(contract)) continue;
            if (contract.getCategory() == null) {
                if (coldCache == null)
                    coldCache = new ObjectList(contracts.size() - i);
                if (Strategies.containsAdjustable(contract)) {
                    contract = perpAliases == null ? null : (Strategy) perpAliases.get(contract);
                    if (contract != null)
                        coldCache.add(contract);
                } else
                    coldCache.add(contract);
            }
        }

        Hashtable normAliases = null;
        if (coldCache != null) {
            normAliases = cache.indexStrategies(coldCache.getView());
            if (normAliases != null) {
                for (int i = 0; i < coldCache.size(); i++) {
                    Strategy contract = (Strategy) coldCache.get(i);
                    contract = (Strategy) normAliases.get(contract);
                    // Normalizing to the same contract does not make an alias, so that entry is
                    // removed.
                    if (contract != null && contract.equals(coldCache.get(i)))
                        normAliases.remove(coldCache.get(i));
                }
            }
            coldCache.release();
        }

        Hashtable perpAliases2 = null;
        // When both maps exist, an alias that still has no category is swapped for its normalized
        // form. It is dropped when no normalized form exists or when that form is itself
        // perpetual. The normalized entries are then added as well.
        if (perpAliases != null && normAliases != null) {
            perpAliases2 = new Hashtable(perpAliases.size() + normAliases.size());
            for (Iterator i = perpAliases.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                Strategy perpetual = (Strategy) entry.getKey();
                Strategy nonPerpetual = (Strategy) entry.getValue();
                if (nonPerpetual.getCategory() == null) {
                    nonPerpetual = (Strategy) normAliases.get(nonPerpetual);
                    if (nonPerpetual != null) {
                        if (isPerpetual(nonPerpetual))
                            nonPerpetual = null;
                    } else
                        nonPerpetual = null;
                }
                if (nonPerpetual != null)
                    perpAliases2.put(perpetual, nonPerpetual);
            }
            perpAliases2.putAll(normAliases);
            perpAliases.clear();
            normAliases.clear();
        } else if (perpAliases != null)
            perpAliases2 = perpAliases;
        else if (normAliases != null)
            perpAliases2 = normAliases;
        // An empty map becomes null, so callers only have to test for null.
        if (perpAliases2 != null && perpAliases2.size() == 0)
            perpAliases2 = null;

        for (int i = 0; i < contracts.size(); i++) {
            Strategy rawContract = (Strategy) contracts.get(i);
            // A flagged-exchange contract always gets an entry here, and an alias that carries the
            // flag itself is converted as well.
            if (Strategies.hasFlaggedExchange(rawContract)) {
                Strategy otherContract = perpAliases2 != null ? (Strategy) perpAliases2.get(rawContract) : null;
                if (otherContract == null) // no alias: the exchange flag is on the contract itself
                    otherContract = Strategies.toImplicitExchange(rawContract);
                else if (Strategies.hasFlaggedExchange(otherContract))
                    otherContract = Strategies.toImplicitExchange(otherContract);
                if (perpAliases2 == null)
                    perpAliases2 = new Hashtable(contracts.size() - i);
                perpAliases2.put(rawContract, otherContract);
            }
        }

        // map every contract whose API form differs to that API form
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);

            // When an earlier pass gave an alias, the alias is converted instead of the contract.
            // If the API form equals the contract, the earlier entry stays as it was. Example: X
            // with alias Y, where the API form of Y is Y' and differs from X, ends as X mapped to
            // Y'.
            Strategy perpAlias = perpAliases2 != null ? (Strategy) perpAliases2.get(contract) : null;

            Strategy apiContract = null;
            if (perpAlias == null)
                apiContract = (Strategy) ContractConverter.toApi(contract);
            else
                apiContract = (Strategy) ContractConverter.toApi(perpAlias);
            if (!contract.equals(apiContract)) {
                if (perpAliases2 == null)
                    perpAliases2 = new Hashtable(contracts.size() - i);
                perpAliases2.put(contract, apiContract);
            }
        }

        return perpAliases2;
    }

    public StrategyManager getCache() {
        return cache;
    }

    // Fills the caller's map with one list per source from OrderRouter.routeTrade and adds
    // unrouted contracts to osContracts. The caller releases the lists and osContracts.
    private void splitByTradeSource(ObjectListView contracts, HashMap groups, ObjectList osContracts) {
        DataSourcesLogger.logText("STR - OE - TD - determine the actual data sources - START");
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 actualSource = OrderRouter.routeTrade(contract);
            if (actualSource == null) // unknown data source
                osContracts.add(contract);
            else {
                ObjectList sourceGroup = (ObjectList) groups.get(actualSource);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    groups.put(actualSource, sourceGroup);
                }
                sourceGroup.add(contract);
            }
        }
        DataSourcesLogger.logText("STR - OE - TD - determine the actual data sources - STOP");
    }

    // Bid/ask counterpart of splitByTradeSource, routing through OrderRouter.routeBackOffice.
    private void splitByBidAskSource(ObjectListView contracts, HashMap groups, ObjectList osContracts) {
        DataSourcesLogger.logText("STR - OE - BA - determine the actual data sources - START");
        for (int i = 0; i < contracts.size(); i++) {
            Strategy contract = (Strategy) contracts.get(i);
            DataSource2 actualSource = OrderRouter.routeBackOffice(contract);
            if (actualSource == null) // unknown data source
                osContracts.add(contract);
            else {
                ObjectList sourceGroup = (ObjectList) groups.get(actualSource);
                if (sourceGroup == null) {
                    sourceGroup = new ObjectList(contracts.size() - i);
                    groups.put(actualSource, sourceGroup);
                }
                sourceGroup.add(contract);
            }
        }
        DataSourcesLogger.logText("STR - OE - BA - determine the actual data sources - STOP");
    }

    boolean offerEvent(XmlNode evt) {
        return provider.isSubscribed(evt);
    }

    // The event is dropped after release, when it is null, and before doOpen has finished.
    void forwardEvent(XmlNode evt) {
        if (isReleased2()) return;
        if (evt == null) return;
        if (!started) return;
        provider.subscribe(evt);
    }

    // Rows left from an earlier session are dumped, then cleared without running queued
    // unregisters. The provider connects and the listeners are attached. started and tag tracking
    // are switched on last, so register and snapshot calls made during setup return early.
    @Override
    protected void doOpen() {
        if (debug) {
            ConsoleLogger.println("[.....]STR: init");
        }
        if (quotes.getKeys().size() > 0) {
            dumpQuotes();
        }
        clearState(false);

        cache.copyConfigToWorkspace();
        provider.connect();

        contractListener = new ContractEventListener(this);
        ServerAPI.getInstance().getRfqHandler().addListener(contractListener);

        dataListener = new FormulaListenerAdapter(this);
        cache.addListener(dataListener);

        started = true;
        pendingContracts.enable();
    }

    // Stops new work before clearing: tags are disabled and started is set false. clearState(true)
    // then runs the queued unregisters before it releases every row.
    @Override
    protected void doStart() {
        if (!started) return;
        if (debug) {
            ConsoleLogger.println("[.....]STR: clear");
        }
        pendingContracts.disable();
        started = false;
        clearState(true);
    }

    // Under lock, this detaches the listeners, optionally runs the queued unregisters, discards
    // the queue, and releases every row before emptying quotes. It then clears the caches, the
    // routing sets and the failures, and disconnects the provider. doStart passes true so queued
    // unregisters reach the server first, while release and doOpen pass false. An exception is
    // reported and the remaining steps are skipped.
    private void clearState(boolean all) {
        try {

            synchronized (lock) {
                ServerAPI.getInstance().getRfqHandler().removeListener(contractListener);
                contractListener = null;

                cache.removeListener(dataListener);
                dataListener = null;

                if (all)
                    subscriptions.execute();
                subscriptions.clearAll();

                FormulaKeyList keys = quotes.getKeys();
                for (int i = 0; i < keys.size(); i++) {
                    Strategy contract = keys.getAt(i);
                    FormulaRow oldRow = quotes.get(contract);
                    if (oldRow != null)
                        oldRow.release();
                }
                quotes.clear();

                cache.clearCaches();

                tradeStrategyContracts.clear();
                bidAskStrategyContracts.clear();

                tradeUnresolvedContracts.clear();
                bidAskUnresolvedContracts.clear();

                registeredContracts.clearFailures();

                provider.disconnect();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "clear strategies api");
        }
    }

    // Calls resetTrades on every row in quotes; an exception stops the pass and is reported.
    void clearOfflineDescriptors() {
        try {
            for (Iterator i = quotes.valueIterator(); i.hasNext(); )
                ((FormulaRow) i.next()).resetTrades();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "clear offline descriptors");
        }
    }

    // Only resets the provider; rows and refs stay as they are.
    @Override
    protected void doStop() {
        if (!started) return;
        provider.reset();
    }

    // Forwarded to the provider only while started.
    @Override
    protected void applySettings(TimedFlag properties) {
        if (!started) return;
        if (debug) {
            ConsoleLogger.println("[.....]STR: reload");
        }
        provider.scheduleTimer(properties);
    }

    // Forwarded to the provider only while started.
    @Override
    protected void applyProperties(Completable properties) {
        if (!started) return;
        if (debug) {
            ConsoleLogger.println("[.....]STR: synch");
        }
        provider.setCondition(properties);
    }

    // After an external status change, this re-resolves the feeds of non-perpetual rows whose
    // configured source is OPTIONS or EXTERNAL. Old feeds are unregistered, new ones are resolved
    // and set on the same rows, and trade failures are updated. All of this, provider calls
    // included, runs under lock.
    void reloadFromExternal(ConnectionStatus2 status) {
        if (!started) return;
        if (status == null) return;
        if (debug) {
            ConsoleLogger.println("[.....]STR: reload from EXT");
        }
        DataSourcesLogger.logText("STR - reload from EXT - START");
        // isConnected sets tradesOnly and isReady sets servicesOnly; both decide which rows are
        // refreshed below.
        boolean tradesOnly = status.isConnected();
        boolean servicesOnly = status.isReady();
        synchronized (lock) {
            FormulaKeyList keys = quotes.getKeys();
            ObjectList tdGroup = new ObjectList(keys.size() / 2);
            ObjectList baGroup = new ObjectList(keys.size() / 2);

            for (int i = 0; i < keys.size(); i++) {
                Strategy contract = keys.getAt(i);
                if (contract == null) continue;
                if (isPerpetual(contract)) continue;
                FormulaRow quote = quotes.get(contract);
                if (quote == null) continue;

                if (quote.getLevel() == BidAskMode.NO_BID_ASK) {
                    DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
                    if (ds == DataSource2.OPTIONS || ds == DataSource2.EXTERNAL) {
                        MarketDepthFeed trades = quote.getTradeFeed();
                        // && binds tighter than ||, so this gives five alternatives: connected
                        // with no feed, ready with a feed, resolved through SERVER, unresolved, or
                        // no longer routed to OPTIONS. Example: connected, with no trade feed and
                        // still routed to OPTIONS, gives true from the first alternative.
                        if (tradesOnly && trades == null ||
                                trades != null && servicesOnly ||
                                tradeStrategyContracts.contains(contract) ||
                                tradeUnresolvedContracts.contains(contract) ||
                                OrderRouter.routeTrade(contract) != DataSource2.OPTIONS) tdGroup.add(contract);

                    }
                } else {
                    // Rows at any other level check trades and bid/asks separately, so a row can
                    // join one group or both.
                    DataSource2 ds = dataSourceRouter.lookup(contract, DataSetType.TRADES);
                    if (ds == DataSource2.OPTIONS || ds == DataSource2.EXTERNAL) {
                        MarketDepthFeed trades = quote.getTradeFeed();
                        if (tradesOnly && trades == null ||
                                trades != null && servicesOnly ||
                                tradeStrategyContracts.contains(contract) ||
                                tradeUnresolvedContracts.contains(contract) ||
                                OrderRouter.routeTrade(contract) != DataSource2.OPTIONS) tdGroup.add(contract);
                    }
                    ds = dataSourceRouter.lookup(contract, DataSetType.BIDS_ASKS);
                    if (ds == DataSource2.OPTIONS || ds == DataSource2.EXTERNAL) {
                        ObservableDataSet bidAsks = quote.getBidAskFeed();
                        if (tradesOnly && bidAsks == null ||
                                bidAsks != null && servicesOnly ||
                                bidAskStrategyContracts.contains(contract) ||
                                bidAskUnresolvedContracts.contains(contract) ||
                                OrderRouter.routeBackOffice(contract) != DataSource2.OPTIONS) baGroup.add(contract);
                    }
                }
            }

            // Old feeds are released before new ones are resolved. resolveTradeSource still sees
            // the old feed on the row, so the release goes to the provider the feed came from.
            if (tdGroup.size() > 0) unregisterTrades(tdGroup.getView());
            if (baGroup.size() > 0) unregisterBidAsk(baGroup.getView());

            if (baGroup.size() > 0) { // resolve the BA feeds again
                // New bid/ask feeds come from the current router, and each is set on its row even
                // when the lookup gives null.
                HashMap baMap = resolveBidAskMap(baGroup.getView());
                for (int i = 0; i < baGroup.size(); i++) {
                    Strategy contract = (Strategy) baGroup.get(i);
                    ObservableDataSet baFeed = baMap == null ? null : (ObservableDataSet) baMap.get(contract);
                    FormulaRow quote = quotes.get(contract);
                    if (quote != null)
                        quote.setBidAskFeed(baFeed);
                }
            }
            baGroup.release();

            if (tdGroup.size() > 0) {
                HashMap tdMap = resolveTradeMap(tdGroup.getView());
                // Java monitors are reentrant, so this nested block on the same lock does not
                // block the thread that already holds it.
                synchronized (lock) {
                    for (int i = 0; i < tdGroup.size(); i++) {
                        Strategy contract = (Strategy) tdGroup.get(i);
                        MarketDepthFeed tdFeed = tdMap == null ? null : (MarketDepthFeed) tdMap.get(contract);
                        FormulaRow quote = quotes.get(contract);
                        if (quote != null) {
                            quote.setTradeFeed(tdFeed);
                            if (tdFeed == null)
                                registeredContracts.addFailure(contract);
                            else
                                registeredContracts.removeFailure(contract);
                        }
                    }
                }
            }
            tdGroup.release();
        }
        DataSourcesLogger.logText("STR - reload from EXT - STOP");
    }

    // Diagnostic dump of every row. The cast to FormulaRowProxy fails for regular rows, and that
    // exception is ignored on purpose.
    public void dumpQuotes() {
        ConsoleLogger.println("*********************************");
        ConsoleLogger.println("*   QuotesAPI - CVS Strategies  *");
        ConsoleLogger.println("*********************************");

        FormulaKeyList keys = quotes.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            Strategy contract = keys.getAt(i);
            FormulaRow quote = quotes.get(contract);

            ConsoleLogger.println("contract = " + contract);
            // The identity hash tells distinct row objects apart, so a row that a proxy wraps can
            // be matched with the same row listed under its own key.
            ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
            try {
                FormulaRowProxy nonPerpQuote = (FormulaRowProxy) quote;
                QuoteModel underlying = nonPerpQuote.getWrapped();
                ConsoleLogger.println("non-perp quote @ " + Integer.toHexString(underlying.hashCode()) + " : " + underlying.getLevelCount() + " : " + underlying);
            } catch (Exception e) {
                // ignore
            }
            ConsoleLogger.flushLog();
        }

        ConsoleLogger.flushLog();
    }

    // Groups rows by preferred level in BidAskMode.values() order and calls resetLevelsFor once
    // for each non-empty group, so each row ends at its preferred level.
    private void resetLevels(ObjectListView quotes) {
        BidAskMode[] levelSet = BidAskMode.values();
        for (int i = 0; i < levelSet.length; i++) {
            BidAskMode level = levelSet[i];
            ObjectList levelQuotes = new ObjectList(quotes.size() / 2);
            for (int j = 0; j < quotes.size(); j++) {
                FormulaRow quote = (FormulaRow) quotes.get(j);
                if (quote.getPreferredLevel() == level)
                    levelQuotes.add(quote);
            }
            if (levelQuotes.size() > 0) {
                resetLevelsFor(levelQuotes.getView(), level);
            }
            levelQuotes.release();
        }
    }

    // Moves rows to the given level. Non-perpetual rows not already there get their bid/ask feed
    // resolved for TOP_BID_ASK, or unregistered and cleared for NO_BID_ASK. Rows of perpetual
    // contracts only get the level set. Every row's level is set at the end, after the feed work.
    private void resetLevelsFor(ObjectListView quotes, BidAskMode level) {
        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" resettings quotes level for:");
            for (int i = 0; i < quotes.size(); i++) {
                if (i > 0) sb.append(", ");
                FormulaRow quote = (FormulaRow) quotes.get(i);
                int tdRefCount = quote.getLevelRef(BidAskMode.NO_BID_ASK);
                int baRefCount = quote.getLevelRef(BidAskMode.TOP_BID_ASK);
                sb.append(quote.getUnderlying()).append("(TD=").append(tdRefCount).append(", BA=").append(baRefCount).append(')');
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        Hashtable nonPerp = new Hashtable(quotes.size());
        ObjectList nonPerpContracts = new ObjectList(quotes.size());
        for (int i = 0; i < quotes.size(); i++) {
            FormulaRow row = (FormulaRow) quotes.get(i);
            // A row already at its preferred level needs no feed change.
            if (row.getLevel() == row.getPreferredLevel()) continue;
            Strategy contract = (Strategy) row.getUnderlying();
            if (isPerpetual(contract)) continue;
            nonPerpContracts.add(contract);
            nonPerp.put(contract, row);
        }

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]STR:@").append(level).append(" resettings quotes level for non-perpetuals:");
            for (int i = 0; i < nonPerpContracts.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(nonPerpContracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        if (nonPerpContracts.size() == 0) {
            nonPerpContracts.release();
            return;
        }

        if (level == BidAskMode.TOP_BID_ASK) {
            HashMap resettableQuotes = resolveBidAskMap(nonPerpContracts.getView());
            for (int i = 0; i < nonPerpContracts.size(); i++) {
                Strategy contract = (Strategy) nonPerpContracts.get(i);
                ObservableDataSet baFeed = resettableQuotes != null ? (ObservableDataSet) resettableQuotes.get(contract) : null;
                FormulaRow resettableQuote = (FormulaRow) nonPerp.get(contract);
                if (resettableQuote != null) resettableQuote.setBidAskFeed(baFeed);
            }
        } else if (level == BidAskMode.NO_BID_ASK) {
            // Unregistering runs before the feed is cleared, so resolveBidAskSource still reads
            // the row's feed and releases it at the source it came from.
            unregisterBidAsk(nonPerpContracts.getView());
            for (int i = 0; i < nonPerpContracts.size(); i++) {
                FormulaRow resettableQuote = (FormulaRow) nonPerp.get((Strategy) nonPerpContracts.get(i));
                if (resettableQuote != null) {
                    resettableQuote.setBidAskFeed((ObservableDataSet) null);
                }
            }
        }
        nonPerp.clear();
        nonPerpContracts.release();

        for (int i = 0; i < quotes.size(); i++) {
            FormulaRow row = (FormulaRow) quotes.get(i);
            row.setLevel(level);
        }
    }

    // Keeps only Strategy instances, in order, and returns null rather than an empty list when
    // none is found. The caller owns the returned list.
    public ObjectList filterContracts(ObjectListView rawContracts) {
        ObjectList contracts = null;
        for (int i = 0; i < rawContracts.size(); i++) {
            Contract contract = (Contract) rawContracts.get(i);
            if (contract instanceof Strategy) {
                if (contracts == null)
                    contracts = new ObjectList(rawContracts.size() - i);
                contracts.add((Strategy) contract);
            }
        }
        return contracts;
    }

    // Applies new data source settings to the existing rows under gate.reload. For each
    // non-perpetual row, the trade side, plus the bid/ask side at TOP_BID_ASK, is sorted into one
    // of two cases. A changed source, or an OPTIONS feed now routed elsewhere, means unregister
    // and resolve again; the same source with no feed means resolve only. Unregistering uses the
    // old model, then the model is swapped and the new feeds are resolved with it.
    public void setDataSourceSettings(DataSourceSettings newDataSourceRouter) {
        DataSourceSettings oldDataSourceRouter = dataSourceRouter.getModel();
        // A null or identical settings object changes nothing.
        if (newDataSourceRouter == null || newDataSourceRouter == oldDataSourceRouter)
            return;

        if (debug) {
            ConsoleLogger.println("[.....]STR: set data source settings");
        }
        DataSourcesLogger.logText("STR - set data source settings - START");

        gate.reload();
        try {
            newDataSourceRouter.clearCache();

            ObjectList tradeContracts = new ObjectList();
            ObjectList baContracts = new ObjectList();
            ObjectList tradeOnlyContracts = new ObjectList(0);
            ObjectList bidAsksOnlyContracts = new ObjectList(0);

            synchronized (lock) {
                FormulaKeyList keys = quotes.getKeys();
                for (int i = 0; i < keys.size(); i++) {
                    Strategy contract = keys.getAt(i);
                    if (isPerpetual(contract)) continue;
                    FormulaRow quote = quotes.get(contract);
                    if (quote == null) continue;
                    // Passing an explicit model lets old and new settings be compared without
                    // changing the router yet.
                    DataSource2 dataSource = dataSourceRouter.lookup(oldDataSourceRouter, contract, DataSetType.TRADES);
                    DataSource2 newDataSource = dataSourceRouter.lookup(newDataSourceRouter, contract, DataSetType.TRADES);
                    // With the same source and a live feed, the contract is left alone unless the
                    // source is OPTIONS and the order router now gives a different actual source
                    // than the feed's.
                    if (dataSource != newDataSource)
                        tradeContracts.add(contract);
                    else if (quote.getTradeFeed() == null)
                        tradeOnlyContracts.add(contract);
                    else if (newDataSource == DataSource2.OPTIONS) {
                        DataSource2 actualDataSource = OrderRouter.routeTrade(contract);
                        if (quote.getTradeFeed().getSource() != actualDataSource)
                            tradeContracts.add(contract);
                    }
                    if (quote.getLevel() == BidAskMode.TOP_BID_ASK) {
                        dataSource = dataSourceRouter.lookup(oldDataSourceRouter, contract, DataSetType.BIDS_ASKS);
                        newDataSource = dataSourceRouter.lookup(newDataSourceRouter, contract, DataSetType.BIDS_ASKS);
                        if (dataSource != newDataSource)
                            baContracts.add(contract);
                        else if (quote.getBidAskFeed() == null)
                            bidAsksOnlyContracts.add(contract);
                        else if (newDataSource == DataSource2.OPTIONS) {
                            DataSource2 actualDataSource = OrderRouter.routeBackOffice(contract);
                            if (quote.getBidAskFeed().getSource() != actualDataSource)
                                baContracts.add(contract);
                        }
                    }
                }
            }

            // These calls run before setModel, so any lookup that falls back from a missing feed
            // still uses the old settings.
            if (baContracts.size() > 0)
                unregisterBidAsk(baContracts.getView());

            if (tradeContracts.size() > 0)
                unregisterTrades(tradeContracts.getView());

            // Distinct settings objects that compare equal keep the caches; an identical object
            // already returned above.
            boolean resetCache = !oldDataSourceRouter.equals(newDataSourceRouter);
            dataSourceRouter.setModel(newDataSourceRouter);
            if (resetCache)
                cache.clearCaches();

            if (baContracts.size() > 0) {
                HashMap baMap = resolveBidAskMap(baContracts.getView());
                synchronized (lock) {
                    for (int i = 0; i < baContracts.size(); i++) {
                        Strategy contract = (Strategy) baContracts.get(i);
                        ObservableDataSet baFeed = baMap == null ? null : (ObservableDataSet) baMap.get(contract);
                        FormulaRow quote = quotes.get(contract);
                        if (quote != null)
                            quote.setBidAskFeed(baFeed);
                    }
                }
            }
            baContracts.release();

            if (tradeContracts.size() > 0) {
                HashMap tdMap = resolveTradeMap(tradeContracts.getView());
                synchronized (lock) {
                    for (int i = 0; i < tradeContracts.size(); i++) {
                        Strategy contract = (Strategy) tradeContracts.get(i);
                        MarketDepthFeed tdFeed = tdMap == null ? null : (MarketDepthFeed) tdMap.get(contract);
                        FormulaRow quote = quotes.get(contract);
                        if (quote != null) {
                            quote.setTradeFeed(tdFeed);
                            if (tdFeed == null)
                                registeredContracts.addFailure(contract);
                            else
                                registeredContracts.removeFailure(contract);
                        }
                    }
                }
            }
            tradeContracts.release();

            // These contracts had no feed, so there is nothing to unregister; they are only
            // resolved under the new settings.
            if (bidAsksOnlyContracts.size() > 0) {
                HashMap baMap = resolveBidAskMap(bidAsksOnlyContracts.getView());
                synchronized (lock) {
                    for (int i = 0; i < bidAsksOnlyContracts.size(); i++) {
                        Strategy contract = (Strategy) bidAsksOnlyContracts.get(i);
                        ObservableDataSet baFeed = baMap == null ? null : (ObservableDataSet) baMap.get(contract);
                        FormulaRow quote = quotes.get(contract);
                        if (quote != null)
                            quote.setBidAskFeed(baFeed);
                    }
                }
            }
            bidAsksOnlyContracts.release();

            if (tradeOnlyContracts.size() > 0) {
                HashMap tdMap = resolveTradeMap(tradeOnlyContracts.getView());
                synchronized (lock) {
                    for (int i = 0; i < tradeOnlyContracts.size(); i++) {
                        Strategy contract = (Strategy) tradeOnlyContracts.get(i);
                        MarketDepthFeed tdFeed = tdMap == null ? null : (MarketDepthFeed) tdMap.get(contract);
                        FormulaRow quote = quotes.get(contract);
                        if (quote != null) {
                            quote.setTradeFeed(tdFeed);
                            if (tdFeed == null)
                                registeredContracts.addFailure(contract);
                            else
                                registeredContracts.removeFailure(contract);
                        }
                    }
                }
            }
            tradeOnlyContracts.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "set data source settings");
        }
        gate.endReload();

        DataSourcesLogger.logText("STR - set data source settings - STOP");
    }

    // Maps a source to its service. SERVER gives the session field, OPTIONS gives the order entry
    // live settings when OrderEntryAPI has an instance, and any other source gives the market
    // table entry found by its code. Errors are reported and give null, which callers treat as no
    // feed.
    private MdpService getDataProvider(DataSource2 dataSource) {
        try {
            if (dataSource == DataSource2.SERVER)
                return provider;
            if (dataSource == DataSource2.OPTIONS) {
                OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
                return oeApi != null ? oeApi.getLiveSettings() : null;
            }
            // This local variable shadows the provider field from here on.
            MdpConnection provider = ServerAPI.getInstance().getMarketAPI().getTable().getEntry(dataSource.getCode());
            return provider == null ? null : provider.getEvents();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Strategies API - get DS provider");
            return null;
        }
    }

    // A null symbol set means every perpetual row is checked.
    void reloadPerpetuals() {
        reloadPerpetualsFor(null);
    }

    // Re-points perpetual proxies whose alias changed, limited to contracts matched by symbols
    // unless it is null. Current aliases are read from the wrapped rows under lock, and new ones
    // are resolved without it. The new alias gains as many refs per level as the proxy holds, the
    // proxies are re-pointed, and then the old alias loses the same number.
    void reloadPerpetualsFor(PerpetualsSnapshot symbols) {
        if (!started) return;
        if (debug) {
            if (symbols == null)
                ConsoleLogger.println("[.....]STR: reload perpetuals");
            else
                ConsoleLogger.println("[.....]STR: reload " + symbols);
        }
        DataSourcesLogger.logText("STR - reload perpetuals - START");

        gate.reload();
        try {
            Hashtable oldAliases = new Hashtable();
            ObjectList perpContracts = new ObjectList();
            synchronized (lock) {
                FormulaKeyList keys = quotes.getKeys();
                for (int i = 0; i < keys.size(); i++) {
                    Strategy contract = keys.getAt(i);
                    if (isPerpetual(contract) && (symbols == null || symbols.containsSymbol(contract))) {
                        perpContracts.add(contract);
                        // Perpetual keys hold proxies here, as registerPerpetualQuotes stores
                        // them.
                        FormulaRowProxy quote = (FormulaRowProxy) quotes.get(contract);
                        if (quote != null) {
                            FormulaRow wrapped = quote.getWrapped();
                            if (wrapped != null)
                                oldAliases.put(contract, wrapped.getUnderlying());
                        }
                    }
                }
            }

            Hashtable perpAliases = resolveContractAliases(perpContracts.getView());

            if (perpAliases != null && perpAliases.size() > 0) {
                ObjectList reregisteredContracts = new ObjectList(perpContracts.size());
                for (int i = 0; i < perpContracts.size(); i++) {
                    Strategy perpetual = (Strategy) perpContracts.get(i);
                    Strategy oldAlias = (Strategy) oldAliases.get(perpetual);
                    Strategy newAlias = (Strategy) perpAliases.get(perpetual);
                    // A missing old or new alias also counts as a change.
                    if (oldAlias == null || newAlias == null || !oldAlias.equals(newAlias)) {
                        reregisteredContracts.add(perpetual);
                    }
                }
                perpContracts.release();
                perpContracts = reregisteredContracts;

                if (perpContracts.size() > 0) {

                    ObjectList baReregisteredNewContracts = new ObjectList(perpContracts.size());
                    ObjectList tdReregisteredNewContracts = new ObjectList(perpContracts.size());
                    ObjectList baReregisteredOldContracts = new ObjectList(perpContracts.size());
                    ObjectList tdReregisteredOldContracts = new ObjectList(perpContracts.size());

                    synchronized (lock) {
                        // This block logs whether or not debug is on.
                        ConsoleLogger.flushLog();
                        ConsoleLogger.println("[.....]STR: reload perpetuals");
                        for (int i = 0; i < perpContracts.size(); i++) {
                            Strategy perpetual = (Strategy) perpContracts.get(i);
                            Strategy newAlias = (Strategy) perpAliases.get(perpetual);

                            FormulaRowProxy perpQuote = (FormulaRowProxy) quotes.get(perpetual);
                            if (perpQuote != null) {
                                FormulaRow nonPerpQuote = perpQuote.getWrapped();
                                if (nonPerpQuote != null) {
                                    Strategy oldAlias = (Strategy) nonPerpQuote.getUnderlying();
                                    int tdRefCount = perpQuote.getLevelRef(BidAskMode.NO_BID_ASK);
                                    int baRefCount = perpQuote.getLevelRef(BidAskMode.TOP_BID_ASK);

                                    if (tdRefCount > 0) {
                                        StringBuilder sb = StringBuilderPool.borrow();
                                        sb.append("[.....]STR:@").append(BidAskMode.NO_BID_ASK).append(" perpetual ").append(perpetual);
                                        sb.append(" switch from ").append(oldAlias).append(" to ").append(newAlias);
                                        sb.append(" (TD=").append(tdRefCount).append(")");
                                        ConsoleLogger.println(sb.toString());
                                        StringBuilderPool.recycle(sb);
                                    }
                                    if (baRefCount > 0) {
                                        StringBuilder sb = StringBuilderPool.borrow();
                                        sb.append("[.....]STR:@").append(BidAskMode.TOP_BID_ASK).append(" perpetual ").append(perpetual);
                                        sb.append(" switch from ").append(oldAlias).append(" to ").append(newAlias);
                                        sb.append(" (BA=").append(baRefCount).append(")");
                                        ConsoleLogger.println(sb.toString());
                                        StringBuilderPool.recycle(sb);
                                    }

                                    // One list entry per ref, so the proxy's counts carry over
                                    // unchanged. Example: TD=2 and BA=1 list the new alias twice
                                    // for NO_BID_ASK and once for TOP_BID_ASK, and list the old
                                    // alias the same way.
                                    for (int j = 0; j < tdRefCount; j++) {
                                        tdReregisteredNewContracts.add(newAlias);
                                        tdReregisteredOldContracts.add(oldAlias);
                                    }
                                    for (int j = 0; j < baRefCount; j++) {
                                        baReregisteredNewContracts.add(newAlias);
                                        baReregisteredOldContracts.add(oldAlias);
                                    }
                                }
                            }
                        }
                        ConsoleLogger.flushLog();
                    }

                    // register the new underlying contracts
                    FormulaTable baPartialChartUpdate = registerMixedQuotes(baReregisteredNewContracts.getView(), BidAskMode.TOP_BID_ASK);
                    FormulaTable tdPartialChartUpdate = registerMixedQuotes(tdReregisteredNewContracts.getView(), BidAskMode.NO_BID_ASK);

                    tdReregisteredNewContracts.release();
                    baReregisteredNewContracts.release();

                    // point the perpetual quotes to their new underlying quotes
                    synchronized (lock) {
                        for (int i = 0; i < perpContracts.size(); i++) {
                            Strategy perpetual = (Strategy) perpContracts.get(i);
                            FormulaRowProxy perpQuote = (FormulaRowProxy) quotes.get(perpetual);
                            Strategy newAlias = (Strategy) perpAliases.get(perpetual);
                            FormulaRow nonPerpQuote = null;
                            if (newAlias != null) {
                                // The TOP_BID_ASK table is checked first and the NO_BID_ASK table
                                // second; if neither has the alias, the proxy wraps null.
                                nonPerpQuote = baPartialChartUpdate == null ? null : baPartialChartUpdate.get(newAlias);
                                if (nonPerpQuote == null)
                                    nonPerpQuote = tdPartialChartUpdate == null ? null : tdPartialChartUpdate.get(newAlias);
                            }
                            perpQuote.setWrapped(nonPerpQuote);
                        }
                    }

                    if (baPartialChartUpdate != null)
                        baPartialChartUpdate.release();
                    if (tdPartialChartUpdate != null)
                        tdPartialChartUpdate.release();

                    // Called directly instead of queued, so the old alias refs drop now, after
                    // every proxy has been re-pointed away from them.
                    unregisterStrategyQuotes(tdReregisteredOldContracts.getView(), BidAskMode.NO_BID_ASK);
                    unregisterStrategyQuotes(baReregisteredOldContracts.getView(), BidAskMode.TOP_BID_ASK);

                    tdReregisteredOldContracts.release();
                    baReregisteredOldContracts.release();
                }
            }
            perpContracts.release();
            oldAliases.clear();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "reload perpetuals");
        }
        gate.endReload();
        DataSourcesLogger.logText("STR - reload perpetuals - STOP");
    }

    void flush() {
        provider.flush();
    }

    // Retries the feed lookup for a contract whose registration failed, once it shows up again.
    // The contract is first converted to its GUI form. The failure is checked outside the lock and
    // again inside it, so work that another thread finished in between is not repeated. Only rows
    // still lacking a trade feed are retried, and the failure is cleared only once a trade feed is
    // found.
    final void onStrategyReceived(Strategy strategy) {
        try {
            Contract gui = ContractConverter.toGui(strategy);
            if (gui != null && gui instanceof Strategy)
                strategy = (Strategy) gui;

            if (registeredContracts.hasFailure(strategy)) {
                synchronized (lock) {
                    if (registeredContracts.hasFailure(strategy)) {
                        FormulaRow quote = quotes.get(strategy);
                        if (quote != null && quote.getTradeFeed() == null) {
                            if (debug) {
                                StringBuilder sb = StringBuilderPool.borrow();
                                sb.append("[......]STR: re-registering strategy: ").append(strategy);
                                ConsoleLogger.println(sb.toString());
                                StringBuilderPool.recycle(sb);
                            }
                            // Bid/ask is fetched again only for TOP_BID_ASK rows. Feeds come
                            // straight from the configured source's provider, without the
                            // OrderRouter split used at registration.
                            if (quote.getLevel() == BidAskMode.TOP_BID_ASK) {
                                DataSource2 baDs = dataSourceRouter.lookup(strategy, DataSetType.BIDS_ASKS);
                                MdpService dsProvider = getDataProvider(baDs);
                                ObservableDataSet baFeed = dsProvider == null ? null : dsProvider.getBookSide(strategy);
                                quote.setBidAskFeed(baFeed);
                            }
                            DataSource2 tdDs = dataSourceRouter.lookup(strategy, DataSetType.TRADES);
                            MdpService dsProvider = getDataProvider(tdDs);
                            MarketDepthFeed tdFeed = dsProvider == null ? null : dsProvider.getFeed(strategy);
                            quote.setTradeFeed(tdFeed);
                            if (tdFeed != null)
                                registeredContracts.removeFailure(strategy);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Strategies API: strategy received: " + strategy);
        }
    }

    // Every RFQ updates the cache. Its contract is checked only when some registration failure is
    // recorded, and only strategy contracts are passed on to onStrategyReceived.
    void onRfq(Rfq rfq) {
        try {
            cache.onRfqUpdate(rfq);

            if (!registeredContracts.hasAnyFailure())
                return;

            Contract contract = rfq.getContract();
            ContractFactory factory = ContractFactory.getInstance();
            if (!factory.isStrategy(contract))
                return;
            onStrategyReceived(factory.asStrategy(rfq.getContract()));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Strategies API: register the RFQ contract: " + rfq.getContract());
        }
    }
}
