/*
 * Runs one stock lookup as a large operation. prepare() disables the owner panel and arms a 400 ms
 * timer, doWork() rebuilds the panel's list model, and complete() clears the searching flag and
 * re-enables the panel. The work first collects exchange-directory instruments for the query, or
 * every symbol when the query is empty. In derivative contexts with no Shariah filter, it then
 * adds quote-service stocks whose short code is among the registry matches. Everything is sorted
 * with SymbolComparator, and the searching flag is shared with SearchTimerTask.
 */
package CVS.stocks.search;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeDirectory;
import CVS.contract.Instrument2;
import CVS.contract.InstrumentUtils;
import CVS.contract.SecurityRecord;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.contract.lookup.ContractState;
import CVS.contract.lookup.ObjectListModel;
import CVS.derivatives2.ProductKind;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.ShcFilter;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StockQuotesApi;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;
import CVS.util.ScheduledTask;
import CVS.util.Sorter;
import CVS.util.TextUtils;
import CVS.util.TimerRegistry;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class InstrumentSearchTask extends LargeOperation {

    final StocksLookupPanel owner;

    private final String query;
    private final SymbolMatches matches;

    /**
     * SearchTimerTask reads this on the event thread; it is true from prepare() until complete()
     * or release().
     */
    boolean searching = false;
    private ScheduledTask timerTask;
    /**
     * Caller-supplied map, cleared and refilled on each run and keyed by the legs of each matched
     * exchange-directory instrument, with the value true.
     */
    private Map selection;

    public InstrumentSearchTask(StocksLookupPanel owner, String query, SymbolMatches matches, Map selection) {
        this.owner = owner;
        this.query = query;
        this.matches = matches;
        this.selection = selection;
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        // Cleared before the timer is cancelled, so a callback already queued on the event thread
        // does not show the loading card.
        searching = false;
        if (timerTask != null) {
            timerTask.cancelSafely();
        }
        matches.release();
        super.release();
    }

    @Override
    public void prepare() {
        owner.disable();
        runWorkOnThread();
    }

    // shows the loading card if the search is still running after 400 ms
    private void runWorkOnThread() {
        searching = true;
        timerTask = new SearchTimerTask(this);
        // One-shot timer: if the search finishes first, searching is already false and the
        // callback does nothing visible.
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(timerTask, 400L);
    }

    @Override
    public void doWork() {
        try {
            runCompletionStep();
        } catch (Throwable t) {
            // Throwables are reported and swallowed, so the model keeps whatever was added before
            // the failure.
            ErrorReporter.report(t, getClass(), "SearchStocksLOW - runLargeOp() - ");
        }
    }

    private void runCompletionStep() {
        ObjectListModel model = owner.getListModel();
        // The model and the selection map are emptied up front, so a run that finds nothing leaves
        // an empty list.
        model.removeAllElements();
        selection.clear();
        ObjectList results = new ObjectList();
        ContractState context = owner.getContext();
        if (context.includesStocks() && matches.hasDpMatches()) {
            // An empty query lists every symbol of the matched exchanges; any other query is
            // text-matched.
            ObjectListView instruments = TextUtils.isEmpty(query) ? matchInstruments() : searchEquities(query);
            markSelected(instruments);
            results.addAll(wrapInstruments(instruments).getView());
        }
        ShcFilter shcFilter = owner.getShariahFilter();
        // Quote-service stocks are added only for derivative contexts that have no Shariah filter
        // and at least one registry match.
        if (context.includesDerivatives() && shcFilter == null && matches.hasCaMatches()) {
            ObjectListView ov = findLoadedStocks(matches.getCaMatches());
            results.addAll(wrapLabels(ov).getView());
        }
        // Both groups are sorted together and handed to the model in a single addElements call.
        Sorter.sort(results, new SymbolComparator(this));
        model.addElements(results.getView());
    }

    private void markSelected(ObjectListView instruments) {
        for (Instrument2 inst : (Iterable<Instrument2>) instruments) selection.put(inst.getLegs(), true);
    }

    /**
     * For each exchange-directory match, lists its symbols, narrowed by the Shariah filter when
     * one is set. A record is kept if it has a plain derivative listing or the context includes
     * all, and if it converts to an instrument.
     */
    private ObjectListView matchInstruments() {
        ContractState context = owner.getContext();
        ObjectList results = new ObjectList();
        List list = matches.getDpMatches();
        String exchangeId;
        Exchange3 exchange;
        SecurityRecord record;
        Instrument2 instrument;
        ObjectList secList;
        ExchangeDirectory dp = ExchangeDirectory.getInstance();
        ShcFilter shcFilter = owner.getShariahFilter();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            exchangeId = (String) iter.next();
            exchange = dp.getExchange(exchangeId);
            secList = shcFilter == null ? dp.getSymbols(exchangeId) : dp.getFilteredSymbols(exchangeId, shcFilter);
            for (Iterator secIter = secList.iterator(); secIter.hasNext(); ) {
                record = (SecurityRecord) secIter.next();
                if (!hasAnyListing(exchange, record) && !context.includesAll()) continue;
                instrument = InstrumentUtils.fromSecurity(record);
                if (instrument == null) continue;
                results.add(instrument);
            }
            // Each symbol list is released once it has been walked, so it must not be kept past
            // this loop.
            secList.release();
        }
        return results.getView();
    }

    // a "type.text" query restricts the search to that outright product type
    private ObjectListView searchEquities(String query) {
        ObjectList results = new ObjectList();
        ProductType equityType = null;
        String queryBuffer = query.toLowerCase();

        // For example, "s.abc" gives index 1, the type code "s" and the text "abc"; a leading dot
        // (index 0) or no dot keeps the whole lower-cased query with no type.
        int index = query.indexOf('.');

        if (index > 0) {
            equityType = ProductType.findByCode(query.substring(0, index));
            queryBuffer = queryBuffer.substring(index + 1);

            // An unknown code or a non-outright type returns an empty view rather than falling
            // back to a plain text search.
            if (equityType == null || equityType.getKind() != ProductKind.OUTRIGHT) return results.getView();
        }

        return searchEquitiesAfterText(queryBuffer, matches.getDpMatches(), equityType).getView();
    }

    /**
     * Puts prefix hits and infix hits into separate lists, so prefix hits come first in the
     * result. When a type is given, only records whose getExchange() is that type are considered.
     */
    private ObjectList searchEquitiesAfterText(String query, List dpMatches, ProductType instType) {
        ObjectList eqpList = new ObjectList();
        try {
            ContractState context = owner.getContext();
            ExchangeDirectory dp = ExchangeDirectory.getInstance();
            ObjectList dpEquities = new ObjectList();
            ObjectList symEquities = new ObjectList();
            SecurityRecord record;
            String exchangeId;
            boolean typeAdded = false;
            ShcFilter shcFilter;
            for (Iterator iter = dpMatches.iterator(); iter.hasNext();) {
                exchangeId = (String) iter.next();
                Exchange3 exchObj = dp.getExchange(exchangeId);
                if (exchObj == null) continue;
                shcFilter = owner.getShariahFilter();
                ObjectList secList = shcFilter == null ? dp.getSymbols(exchangeId) : dp.getFilteredSymbols(exchangeId, shcFilter);
                if (secList == null) continue;
                for (int i = 0; i < secList.size(); i++) {
                    record = (SecurityRecord) secList.get(i);
                    if (instType != null) {
                        typeAdded = true;
                        // Once a type is given, typeAdded becomes true, which narrows
                        // matchesTextFirst to a prefix match on the name.
                        if (record == null || record.getExchange() != instType) continue;
                    } else {
                        if (record == null) continue;
                    }
                    // A record that passes both tests goes only to the prefix list, because of the
                    // else branch.
                    if (matchesTextFirst(query, record, typeAdded) && (hasAnyListing(exchObj, record) || context.includesAll())) {
                        Instrument2 instrument = InstrumentUtils.fromSecurity(record);
                        if (instrument == null) continue;
                        dpEquities.add(instrument);
                    } else if (matchesTextAnywhere(query, record) && (hasAnyListing(exchObj, record) || context.includesAll())) {
                        Instrument2 instrument = InstrumentUtils.fromSecurity(record);
                        if (instrument != null) {
                            symEquities.add(instrument);
                        }
                    }

                }
                secList.release();
            }
            eqpList.ensureCapacity(dpEquities.size() + symEquities.size());
            // with a product type only the prefix matches on the name are kept
            if (instType != null) {
                eqpList.addAll(dpEquities.getView());
            } else {
                eqpList.addAll(dpEquities.getView());
                eqpList.addAll(symEquities.getView());
            }
            dpEquities.release();
            symEquities.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "getEquitiesForExchanges: - " + "search equities after text: " + query);
        }
        return eqpList;
    }

    /**
     * True when the already lower-cased query starts the ticker, ISIN, secondary name, code or
     * name; with instAdded, only the name counts. For example, the query "ab" matches ticker "abc"
     * (position 0) but not "xab".
     */
    private boolean matchesTextFirst(String query, SecurityRecord record, boolean instAdded) {
        String id = record.getCode();
        String altId = record.getSecondaryName();
        String isin = record.getIsin();
        String ticker = record.getSymbol().toLowerCase();
        String name = record.getName().toLowerCase();
        int tickPos = ticker.indexOf(query, 0);
        int isinPos = isin != null ? isin.toLowerCase().indexOf(query, 0) : -1;
        int altPos = altId != null ? altId.indexOf(query, 0) : -1;
        int idPos = id != null ? id.toLowerCase().indexOf(query, 0) : -1;
        int namePos = name != null ? name.indexOf(query, 0) : -1;
        if (instAdded) {
            return namePos == 0;
        } else {
            return (namePos == 0) || (tickPos == 0) || (isinPos == 0) || (altPos == 0) || (idPos == 0);
        }
    }

    /**
     * True when the query is found past position 0 in any field. indexOf reports the first
     * occurrence, so a field that starts with the query yields 0 here even if the query recurs
     * later.
     */
    private boolean matchesTextAnywhere(String query, SecurityRecord record) {
        String id = record.getCode();
        String altId = record.getSecondaryName();
        String isin = record.getIsin();
        String ticker = record.getSymbol().toLowerCase();
        String name = record.getName().toLowerCase();
        int tickPos = ticker.indexOf(query, 0);
        int isinPos = isin != null ? isin.toLowerCase().indexOf(query, 0) : -1;
        int altPos = altId != null ? altId.indexOf(query, 0) : -1;
        int idPos = id != null ? id.toLowerCase().indexOf(query, 0) : -1;
        int namePos = name != null ? name.indexOf(query, 0) : -1;
        return (namePos > 0) || (tickPos > 0) || (isinPos > 0) || (altPos > 0) || (idPos > 0);
    }

    /**
     * Searches the quote service with the full query and keeps sources whose stock's short code is
     * in symbolList; a null search result gives an empty view. The local list shadows the matches
     * field.
     */
    private ObjectListView findLoadedStocks(List symbolList) {
        ObjectListView stocks = searchStocks(query);
        NamedSource finsNO;
        StockInstrument stock;
        ObjectList matches = new ObjectList();
        if (stocks != null) {
            for (Iterator iterator = stocks.iterator(); iterator.hasNext(); ) {
                finsNO = (NamedSource) iterator.next();
                stock = finsNO.getSource();
                if (stock != null && stock.getInstrument() != null) {
                    if (symbolList.contains(stock.getInstrument().getShortCode())) matches.add(finsNO);
                }
            }
        }
        return matches.getView();
    }

    /**
     * Returns null when the type prefix names a type other than "S", or when building the filter
     * failed. The prefix is not stripped, so "s.abc" is searched as "S.ABC". A GUI-format string
     * matches IDs from the start; anything else matches content in all fields.
     */
    private ObjectListView searchStocks(String query) {
        StockQuotesApi stockApi = ServiceLocator.getInstance().getQuoteHandler().getFutures();
        MatchFilter fltr = null;
        try {
            String queryBuffer = query.toUpperCase();
            ProductType stockType = null;
            int index = query.indexOf('.');
            if (index > 0) stockType = ProductType.findByCode(query.substring(0, index));
            // only plain stocks ("S") are searched
            if (stockType == null || stockType.getCode().equalsIgnoreCase("S")) {
                if (StockContractParser.isGuiFormat(queryBuffer)) {
                    fltr = new MatchFilter(queryBuffer, MatchScope.ID, MatchPosition.START);
                } else {
                    fltr = new MatchFilter(queryBuffer, MatchScope.ALL, MatchPosition.CONTENT);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "getStocks: - " + "search stocks after text: " + query);
        }
        if (fltr == null) return null;
        return stockApi.searchStocks(fltr).getView();
    }

    /**
     * Converts each contract into the owner's display row, in order.
     */
    private ObjectList wrapInstruments(ObjectListView instruments) {
        ObjectList results = new ObjectList(instruments.size());
        for (int i = 0; i < instruments.size(); i++) {
            Contract contract = (Contract) instruments.get(i);
            results.add(owner.toRow(contract));
        }
        return results;
    }

    /**
     * Wraps each quote source as an InstrumentLabel with the source id as the suffix, giving "name
     * - id".
     */
    private ObjectList wrapLabels(ObjectListView sources) {
        ObjectList results = new ObjectList(sources.size());
        for (int i = 0; i < sources.size(); i++) {
            NamedSource finsNO = (NamedSource) sources.get(i);
            results.add(new InstrumentLabel(finsNO.getSource(), finsNO.getId()));
        }
        return results;
    }

    /**
     * True when the derivative index holds at least one plain entry for the record on that
     * exchange. The list is released here, and a null list counts as no listing.
     */
    private boolean hasAnyListing(Exchange3 exchObj, SecurityRecord record) {
        ObjectList list = ExchangeDirectory.getInstance().getDerivativeIndex().listPlainEntries(exchObj, record);
        boolean listingFound = false;
        if (list != null) {
            listingFound = list.size() > 0;
            list.release();
        }
        return listingFound;
    }

    @Override
    public void complete() {
        // Clearing searching means a timer callback that checks it afterwards will not show the
        // loading card.
        searching = false;
        owner.enable();
    }

}
