/*
 * Snapshot API registered as an EventSourceBase named RTSnapshotsAPI, whose lifecycle hooks do
 * nothing. requestSnapshot and snapshot return the quote handler's findQuote result. Before that
 * lookup, snapshot expands formula instruments into per-leg snapshots and normalizes resolvable or
 * strategy contracts. scheduleSnapshot posts a SnapshotTask2 instead of returning a quote. quote
 * builds a forced real-time XML request, picks an engine by contract type, and parses the reply in
 * a format chosen from the quotes version.
 */
package CVS.quotes;

import CVS.AppVersion;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Money;
import CVS.util.ContextRegistry;
import CVS.xml.XmlNode;

public class SpecializedSnapshotApi extends EventSourceBase {
    public boolean enabled = false;

    public SpecializedSnapshotApi() {
        super("RTSnapshotsAPI");
    }

    public boolean usesCachedQuotes() {
        return false;
    }

    public boolean usesSnapshotFeed() {
        return false;
    }

    public Money getSnapshotSource() {
        return null;
    }

    /**
     * The start, open, stop, settings and properties hooks are empty, so ClearApiTask,
     * InitApiTask, SkipApiTask and ReloadApiTask only fire events and log timings for this API.
     */
    @Override
    protected void doStart() {
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    @Override
    protected void doOpen() {
    }

    @Override
    protected void doStop() {
    }

    @Override
    protected void applySettings(TimedFlag paramTimedFlag) {
    }

    @Override
    protected void applyProperties(Completable paramCompletable) {
    }

    /**
     * The mode is ignored; the result is the quote handler's findQuote result for the contract and
     * BidAskMode, which may be null.
     */
    public QuoteModel requestSnapshot(Contract paramContract, SnapshotMode paramSnapshotMode, BidAskMode paramBidAskMode) throws SnapshotException {
        Object localObject = null;
        return ServerAPI.getInstance().getQuoteHandler().findQuote(paramContract, paramBidAskMode);
    }

    public void scheduleSnapshot(Contract paramContract, SnapshotMode paramSnapshotMode, BidAskMode paramBidAskMode) {
        // Requires a non-null contract. Perpetual contracts are skipped and nothing is posted; any
        // other contract gets a SnapshotTask2 on the default context.
        if (paramContract.isPerpetual()) {
            return;
        }

        SnapshotTask2 localSpecializedSnapshotApi_SnapshotTask2 = new SnapshotTask2(this, paramContract, paramBidAskMode);
        ContextRegistry.getOrCreateInstance().getDefaultContext().post(localSpecializedSnapshotApi_SnapshotTask2);
    }

    private ConnectableQuoteSource selectEngine(Contract paramContract) {
        // Equity contracts go to the router of the quote handler's futures feed; all other
        // contracts go to the ServerAPI singleton.
        return ContractFactory.getInstance().isEquity(paramContract) ?
                ServerAPI.getInstance().getQuoteHandler().getFutures().getRouter() :
                ServerAPI.getInstance();
    }

    public QuoteModel quote(Contract paramContract) {
        // A quotes version starting with "1." selects quoteV1, so "1.4" uses V1 and "2.0" uses V2.
        return AppVersion.getQuotesVersion().startsWith("1.") ?
                quoteV1(paramContract) : quoteV2(paramContract);
    }

    private QuoteModel quoteV1(Contract paramContract) {
        XmlNode localXmlNode1 = new XmlNode("quote");
        localXmlNode1.setAttribute("ignoreExchangeConstrains", "true");
        localXmlNode1.setAttribute("skipIncreaseQuota", "true");
        localXmlNode1.setAttribute("id", paramContract.getDisplayName());
        localXmlNode1.setAttribute("forceRealTime", "true");

        Object localObject = null;
        ConnectableQuoteSource localConnectableQuoteSource = selectEngine(paramContract);
        // The request node passes through the engine's parseQuote, then requestQuote under the
        // engine's own name; the reply replaces the request node.
        localXmlNode1 = localConnectableQuoteSource.requestQuote(localConnectableQuoteSource.getName(), localConnectableQuoteSource.parseQuote(localXmlNode1));
        // An invalid reply, or one that formatQuote turns into null, yields null; otherwise a
        // TickUpdater built for the contract takes the reply's fields.
        if (localConnectableQuoteSource.isQuoteValid(localXmlNode1)) {
            XmlNode localXmlNode2 = localConnectableQuoteSource.formatQuote(localXmlNode1);
            if (localXmlNode2 == null) {
                return (QuoteModel) localObject;
            }
            TickUpdater localTickUpdater = new TickUpdater(paramContract);
            localTickUpdater.applyParams(localXmlNode2);
            return localTickUpdater;
        }
        return (QuoteModel) localObject;
    }

    private QuoteModel quoteV2(Contract paramContract) {
        XmlNode localXmlNode1 = new XmlNode("quote");
        localXmlNode1.setAttribute("ignoreExchangeConstrains", "true");
        localXmlNode1.setAttribute("skipIncreaseQuota", "true");
        localXmlNode1.setAttribute("I", paramContract.getDisplayName());
        localXmlNode1.setAttribute("forceRealTime", "true");

        Object localObject = null;
        ConnectableQuoteSource localConnectableQuoteSource = selectEngine(paramContract);
        localXmlNode1 = localConnectableQuoteSource.requestQuote(localConnectableQuoteSource.getName(), localConnectableQuoteSource.parseQuote(localXmlNode1));
        if (localConnectableQuoteSource.isQuoteValid(localXmlNode1)) {
            XmlNode localXmlNode2 = localConnectableQuoteSource.formatQuote(localXmlNode1);
            if (localXmlNode2 == null) {
                return (QuoteModel) localObject;
            }
            // V2 reads the reply with a QuoteParser instead of a TickUpdater.
            QuoteParser localQuoteParser = new QuoteParser(paramContract);
            localQuoteParser.parseFields(localXmlNode2);
            return localQuoteParser;
        }
        return (QuoteModel) localObject;
    }

    /**
     * Returns null for a null contract or for one without a display name.
     */
    public QuoteModel snapshot(Contract paramContract, SnapshotMode paramSnapshotMode, BidAskMode paramBidAskMode, QuoteType... arrayOfQuoteType) {
        if (paramContract == null)
            return null;

        if (paramContract.getDisplayName() == null)
            return null;

        ContractFactory localContractFactory = ContractFactory.getInstance();
        // A formula instrument becomes a MathSpreadQuote over recursive snapshots of its ordered
        // legs. Null legs and legs with no quote are left out, so a three-leg formula with one
        // unquoted leg gives a spread over two quotes.
        if (localContractFactory.isFormula(paramContract)) {
            FormulaInstrument localFormulaInstrument = (FormulaInstrument) paramContract;
            ObjectListView localObjectListView = localFormulaInstrument.getOrderedLegs();
            ObjectList localObjectList = new ObjectList(localObjectListView.size());
            for (int i = 0; i < localObjectListView.size(); i++) {
                Contract localContract = (Contract) localObjectListView.get(i);
                if (localContract == null)
                    continue;
                QuoteModel localQuoteModel = snapshot(localContract, paramSnapshotMode, paramBidAskMode, new QuoteType[0]);
                if (localQuoteModel == null)
                    continue;
                localObjectList.add(localQuoteModel);
            }
            return new MathSpreadQuote(localFormulaInstrument, localObjectList.getView());
        }


        // Resolvable contracts with a non-zero quantity are normalized first. The method returns
        // null if normalization gives null or a contract that canResolve still accepts.
        if ((localContractFactory.canResolve(paramContract)) && (!localContractFactory.isZeroQuantity(paramContract))) {
            paramContract = localContractFactory.normalize(paramContract);
            if (paramContract == null || localContractFactory.canResolve(paramContract))
                return null;
        }

        // A strategy is replaced by its typed form when toTypedStrategy returns one; otherwise the
        // contract is kept as it is.
        if ((localContractFactory.isStrategy(paramContract))) {
            Contract localContract = localContractFactory.toTypedStrategy(localContractFactory.asStrategy(paramContract));
            if (localContract != null)
                paramContract = localContract;
        }
        return CVS.quotes.ServerAPI.getInstance().getQuoteHandler().findQuote(paramContract, paramBidAskMode);
    }
}
