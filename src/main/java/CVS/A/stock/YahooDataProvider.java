/*
 * Keeps one SymbolSubscription per normalized contract in quoteCache, and guards every access with
 * synchronized blocks on that table. Register calls create subscriptions, raise a trade or bid/ask
 * counter and queue an asynchronous download. Snapshot calls return cached quotes for subscribed
 * contracts and download the rest on the calling thread. Unregister calls only lower counters.
 * updateQuotes turns downloaded records back into contracts and feeds the matching subscriptions,
 * and the UpdateThread started in the constructor repeats this through refreshSubscriptions.
 * downloadHistory fetches daily, weekly, monthly or intraday CSV bars into a BarSeries.
 */
package CVS.A.stock;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FxContract;
import CVS.contract.FxContractFactory;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.quotes.BarType2;
import CVS.quotes.BidAskMode;
import CVS.quotes.DataSource2;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBarReader;
import CVS.quotes.TradingStatus2;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.LogFile;
import CVS.util.StringBuilderPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Provides Yahoo quotes and historical bars for stock and FX contracts.
 *
 */
class YahooDataProvider
{
    /**
     * The instance is built eagerly when the class initializes, so the refresh thread starts at
     * that moment too.
     */
    private static YahooDataProvider instance = new YahooDataProvider();

    /**
     * Keyed by normalized contract. Nothing in this class removes entries: unregistering only
     * lowers counters, so an entry stays cached with zero subscribers.
     */
    private NullSafeHashtable/* <Contract, SymbolSubscription> */ quoteCache //
            = new NullSafeHashtable/* <Contract, SymbolSubscription> */();

    private LogFile log;

    private QuoteDownloader contractMapper = new QuoteDownloader();

    private UpdateThread updateThread;

    private YahooDataProvider()
    {
        log = new LogFile("YAH_historical");

        // The thread is started inside the constructor, so cycles run even before anything
        // registers. With an empty table a refresh simply finds nothing to download.
        updateThread = new UpdateThread(this);

        updateThread.start();
    }

    public static YahooDataProvider getInstance()
    {
        return instance;
    }

    /**
     * Subscribes for receiving trade quotes for the specified contracts.
     */
    public HashMap/* <Contract, BaseQuote> */ registerTrades(ObjectListView contracts)
    {
        // The map is keyed by the caller's original contract, even though the lookup below uses
        // the normalized one.
        HashMap/* <Contract, BaseQuote> */ results = new HashMap/* <Contract, BaseQuote> */(contracts.size());

        try {
            synchronized (quoteCache) {

                Iterator/* <Contract> */ iter = contracts.iterator();

                while (iter.hasNext()) {
                    Contract contract = (Contract) iter.next();

                    // Normalizing first lets contracts that normalize to the same value share one
                    // subscription and one counter.
                    Contract normalized = normalizeContract(contract);

                    SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(normalized);

                    if (subscr == null) {
                        subscr = new SymbolSubscription(this, normalized, DataSource2.YAHOO);

                        quoteCache.put(normalized, subscr);
                    }

                    // The counter rises on every call, so a contract registered twice needs two
                    // unregisterTrades calls before it stops counting as subscribed.
                    subscr.addTradeSubscriber();

                    // The subscription's own quote object is handed out, and later downloads
                    // update that same object in place. It is not a snapshot.
                    results.put(contract, subscr.quote);

                }

            } // synchronized

            // The list is built outside the lock, and the download runs later on the "YAH"
            // context. This method therefore returns before any fresh quote has arrived.
            ObjectList/* <Contract> */ normalizedContracts = toContractList(contracts);

            QuoteUpdateTask taskInstance = new QuoteUpdateTask(YahooDataProvider.this, normalizedContracts.getView(),
                    BidAskMode.NO_BID_ASK);

            ContextRegistry.getOrCreateInstance().getContext("YAH").submit(taskInstance);

            // QuoteUpdateTask has already copied these contracts, so the list can be released
            // immediately after submitting.
            normalizedContracts.release();

        }
        catch (Throwable ex) {
            // Any failure is reported, and whatever the map holds so far is still returned.
            ErrorReporter.report(ex, getClass(), "YAH - register trades");
        }

        return results;
    }

    /**
     * Returns the latest trade quotes of the specified contracts.
     */
    public HashMap/* <Contract, BaseQuote> */ snapshotTrades(ObjectListView contracts)
    {
        HashMap/* <Contract, BaseQuote> */ results = new HashMap/* <Contract, BaseQuote> */(contracts.size());

        try {

            ObjectList/* <Contract> */ unsubscrContracts = null;

            synchronized (quoteCache) {

                Iterator/* <Contract> */ iter = contracts.iterator();

                while (iter.hasNext()) {
                    Contract contract = (Contract) iter.next();

                    Contract normalized = normalizeContract(contract);

                    SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(normalized);

                    // isSubscribed(NO_BID_ASK) is true when either counter is positive, so a
                    // bid/ask-only subscriber also counts as fresh enough for trade snapshots.
                    if (subscr != null && subscr.isSubscribed(BidAskMode.NO_BID_ASK)) {
                        results.put(contract, subscr.quote);
                    }
                    else {
                        // The list is created lazily. If every contract is already subscribed it
                        // stays null and no download happens.
                        if (unsubscrContracts == null) {
                            unsubscrContracts = new ObjectList/* <Contract> */(contracts.size());
                        }

                        // The caller's original contract is stored here. It is normalized again
                        // below, both for the download and for the second lookup.
                        unsubscrContracts.add(contract);
                    }

                }

            } // synchronized

            if (unsubscrContracts != null) {

                ObjectList/* <Contract> */ normalizedContracts = toContractList(unsubscrContracts.getView());

                // The download runs on the calling thread and outside the lock. The snapshot waits
                // for it, while other threads can keep using the cache.
                updateQuotes(normalizedContracts.getView(), BidAskMode.NO_BID_ASK);

                normalizedContracts.release();

                // updateQuotes creates subscriptions for any records it could map, so this second
                // pass picks them up. Contracts without a returned quote stay out of the results.
                // New subscriptions have zero counters, so the next snapshot for the same contract
                // downloads again.
                synchronized (quoteCache) {

                    Iterator/* <Contract> */ iter = unsubscrContracts.iterator();

                    while (iter.hasNext()) {
                        Contract contract = (Contract) iter.next();

                        Contract normalized = normalizeContract(contract);

                        SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(normalized);

                        if (subscr != null) {
                            results.put(contract, subscr.quote);
                        }

                    }

                } // synchronized

                unsubscrContracts.release();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "YAH - snapshot trades");
        }

        return results;
    }

    public void unregisterTrades(ObjectListView contracts)
    {
        try {
            // Contracts are normalized outside the lock so the keys match the ones the register
            // methods used.
            ObjectList/* <Contract> */ normalizedContracts = toContractList(contracts);

            synchronized (quoteCache) {

                Iterator/* <Contract> */ iter = normalizedContracts.iterator();

                while (iter.hasNext()) {
                    Contract contract = (Contract) iter.next();

                    SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(contract);

                    // Contracts that were never registered are skipped silently.
                    if (subscr == null) {
                        continue;
                    }

                    // The counter is clamped at zero, so extra unregisters cannot make it
                    // negative. The subscription stays in the table.
                    subscr.removeTradeSubscriber();

                }

            } // synchronized

            normalizedContracts.release();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "YAH - unregister trades");
        }
    }

    /**
     * Subscribes for receiving top-of-the-book quotes for the specified contracts.
     */
    public HashMap/* <contract, BaseQuote> */ registerBidsAsks(ObjectListView contracts)
    {
        HashMap/* <Contract, BaseQuote> */ results = new HashMap/* <Contract, BaseQuote> */(contracts.size());

        try {
            synchronized (quoteCache) {

                Iterator/* <Contract> */ iter = contracts.iterator();

                while (iter.hasNext()) {
                    Contract contract = (Contract) iter.next();

                    Contract normalized = normalizeContract(contract);

                    SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(normalized);

                    if (subscr == null) {
                        subscr = new SymbolSubscription(this, normalized, DataSource2.YAHOO);

                        quoteCache.put(normalized, subscr);
                    }

                    // Only the bid/ask counter rises, but isSubscribed(NO_BID_ASK) also counts it,
                    // so trade snapshots and refreshes treat this contract as subscribed.
                    subscr.addBidAskSubscriber();

                    results.put(contract, subscr.quote);

                }

            } // synchronized

            ObjectList/* <Contract> */ normalizedContracts = toContractList(contracts);

            // This follows the same deferred-download path as registerTrades, but tags the task
            // with TOP_BID_ASK.
            QuoteUpdateTask taskInstance = new QuoteUpdateTask(YahooDataProvider.this, normalizedContracts.getView(),
                    BidAskMode.TOP_BID_ASK);

            ContextRegistry.getOrCreateInstance().getContext("YAH").submit(taskInstance);

            normalizedContracts.release();

        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "YAH - register bids asks");
        }

        return results;
    }

    /**
     * Returns the latest top-of-the-book quotes for the specified contracts.
     */
    public HashMap/* <contract, BaseQuote> */ snapshotBidsAsks(ObjectListView contracts)
    {
        HashMap/* <Contract, BaseQuote> */ results = new HashMap/* <Contract, BaseQuote> */(contracts.size());

        try {

            ObjectList/* <Contract> */ unsubscrContracts = null;

            synchronized (quoteCache) {

                Iterator/* <Contract> */ iter = contracts.iterator();

                while (iter.hasNext()) {
                    Contract contract = (Contract) iter.next();

                    Contract normalized = normalizeContract(contract);

                    SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(normalized);

                    // Stricter than the trade snapshot: it requires bidAskCount > 0. A contract
                    // with only trade subscribers is downloaded again here.
                    if (subscr != null && subscr.isSubscribed(BidAskMode.TOP_BID_ASK)) {
                        results.put(contract, subscr.quote);

                    }
                    else {

                        if (unsubscrContracts == null) {
                            unsubscrContracts = new ObjectList/* <Contract> */(contracts.size());
                        }

                        unsubscrContracts.add(contract);
                    }

                }

            } // synchronized

            if (unsubscrContracts != null) {

                ObjectList/* <Contract> */ normalizedContracts = toContractList(unsubscrContracts.getView());

                // This is a blocking download outside the lock, as in snapshotTrades, followed by
                // a second lookup that picks up newly created subscriptions.
                updateQuotes(normalizedContracts.getView(), BidAskMode.TOP_BID_ASK);

                normalizedContracts.release();

                synchronized (quoteCache) {

                    Iterator/* <Contract> */ iter = unsubscrContracts.iterator();

                    while (iter.hasNext()) {
                        Contract contract = (Contract) iter.next();

                        Contract normalized = normalizeContract(contract);

                        SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(normalized);

                        if (subscr != null) {
                            results.put(contract, subscr.quote);
                        }

                    }

                } // synchronized

                unsubscrContracts.release();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "YAH - snapshot bids asks");
        }

        return results;
    }

    public void unregisterBidsAsks(ObjectListView contracts)
    {
        try {
            ObjectList/* <Contract> */ normalizedContracts = toContractList(contracts);

            synchronized (quoteCache) {

                Iterator/* <Contract> */ iter = normalizedContracts.iterator();

                while (iter.hasNext()) {
                    Contract contract = (Contract) iter.next();

                    SymbolSubscription subscr = (SymbolSubscription) quoteCache.get(contract);

                    if (subscr == null) {
                        continue;
                    }

                    subscr.removeBidAskSubscriber();

                }

            } // synchronized

            normalizedContracts.release();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "YAH - unregister bids asks");
        }
    }

    /**
     * <b>Note:</b> method updates the cached quotes, and on the first request registers the stock tickers.
     */
    final void updateQuotes(ObjectListView contracts, BidAskMode bidAskMode)
    {
        // Null or empty input returns without contacting the downloader.
        if (contracts == null || contracts.size() == 0) {
            return;
        }

        // A null result is treated as a failed download, and the cache is left unchanged.
        ObjectList/* <QuoteRecord> */ snapShots = contractMapper.downloadQuotes(contracts);

        if (snapShots == null) {
            return;
        }

        try {

            Iterator/* <QuoteRecord> */ iter = snapShots.iterator();

            while (iter.hasNext()) {
                QuoteRecord quote = (QuoteRecord) iter.next();

                // Records whose symbol SymbolMapper maps to null are skipped.
                String symbolInYahooFormat = SymbolMapper.toYahooSymbol(quote.get(QuoteTag.SYMBOL));

                if (symbolInYahooFormat == null) {
                    continue;
                }

                Contract contract = null;

                try {
                    // Stock parsing is tried first, and FX parsing only when it returns null. A
                    // parse exception is reported and that record is skipped.
                    contract = StockContractParser.parseGuiString(symbolInYahooFormat);

                    if (contract == null) {
                        contract = FxContractFactory.parseGui(symbolInYahooFormat);
                    }
                }
                catch (Exception ex) {
                    ErrorReporter.report(ex, getClass(), "YAH - translate the contract: " + symbolInYahooFormat);
                }

                if (contract == null) {
                    continue;
                }

                SymbolSubscription subscr;

                // The parsed contract is used as the key exactly as returned. It reaches a
                // registered subscription only when it equals that normalized key. Otherwise a new
                // subscription with zero counters is added.
                synchronized (quoteCache) {

                    subscr = (SymbolSubscription) quoteCache.get(contract);

                    if (subscr == null) {
                        subscr = new SymbolSubscription(this, contract, DataSource2.YAHOO);

                        quoteCache.put(contract, subscr);
                    }
                }

                // The update runs outside the table lock, on the same quote object that the
                // register and snapshot methods returned to callers.
                subscr.quote.updateFromQuote(quote);

            }
        }
        catch (Throwable ex) {
            // One failure abandons the remaining records, but the downloaded list is still
            // released below.
            ErrorReporter.report(ex, getClass(), "YAH - update the quotes based on the downloaded snapshots");
        }

        snapShots.release();
    }

    final void refreshSubscriptions()
    {
        ObjectList/* <Contract> */ quoteQueue = null;
        ObjectList/* <Contract> */ bidAskQueue = null;

        // Contracts are only collected while the lock is held. Both downloads run after it is
        // released, so slow network calls never block registration.
        synchronized (quoteCache) {
        Iterator/* <SymbolSubscription> */ iter = quoteCache.values().iterator();

        while (iter.hasNext()) {
            SymbolSubscription subscr = (SymbolSubscription) iter.next();

            // Subscriptions with neither trade nor bid/ask subscribers are skipped, such as those
            // left after unregistering or created by snapshots.
            if (subscr.isSubscribed(BidAskMode.NO_BID_ASK) == false) {
                continue;
            }

            // Any bid/ask subscriber puts the contract in the bid/ask batch, whether or not it
            // also has trade subscribers. For example, trade=2, ba=0 goes to quoteQueue, while
            // trade=0, ba=1 or trade=1, ba=1 goes to bidAskQueue.
            if (subscr.isSubscribed(BidAskMode.TOP_BID_ASK)) {
                if (bidAskQueue == null) {
                    bidAskQueue = new ObjectList/* <Contract> */();
                }

                bidAskQueue.add(subscr.contract);
            }
            else {
                if (quoteQueue == null) {
                    quoteQueue = new ObjectList/* <Contract> */();
                }

                quoteQueue.add(subscr.contract);

            } // if-else

        }
        } // synchronized


        // Each batch is downloaded separately with its own mode.
        if (quoteQueue != null) {
            updateQuotes(quoteQueue.getView(), BidAskMode.NO_BID_ASK);

            quoteQueue.release();
        }

        if (bidAskQueue != null) {
            updateQuotes(bidAskQueue.getView(), BidAskMode.TOP_BID_ASK);

            bidAskQueue.release();
        }
    }

    public ReportBarReader downloadHistory(Contract contract, BarType2 reportBarType, int reportBarSizeInMinutes, RangeUnit rangeUnit, long range)
    {
        // The method returns this series empty when a download fails or the bar type matches
        // neither branch. It returns null only when symbol mapping fails.
        BarSeries barFile = new BarSeries();

        String symbol = contract.getName();

        // The contract name is mapped into the symbol used in the request URLs. A null result ends
        // the call.
        symbol = SymbolMapper.fromYahooSymbol(symbol);

        if (symbol == null) {
            return null;
        }

        long timeNowInMsecUTC = System.currentTimeMillis();

        final long miliInOneDay = 86400000L;

        // Default (at least 1 day)
        long timeBeforeInMsecUTC = timeNowInMsecUTC - miliInOneDay;

        // BARS ignores range and looks back one day. DAYS and SESSIONS treat range as whole days,
        // so 5 goes back 432000000 ms. TIMESTAMP treats range as milliseconds. Any other unit
        // keeps the one-day default.
        if (rangeUnit != null) {

            switch (rangeUnit) {
                case BARS:
                    timeBeforeInMsecUTC = timeNowInMsecUTC - miliInOneDay;

                    break;
                case DAYS:
                case SESSIONS:
                    timeBeforeInMsecUTC = timeNowInMsecUTC - (range * miliInOneDay);

                    break;
                case TIMESTAMP:
                    timeBeforeInMsecUTC = timeNowInMsecUTC - range;

                    break;
            }

        }

        if (reportBarType == BarType2.DAILY || reportBarType == BarType2.WEEKLY || reportBarType == BarType2.MONTHLY) {

            BufferedReader answer = null;

            try {
                // The borrowed builder goes back to the pool once the request has been logged.
                StringBuilder strBufy = StringBuilderPool.borrow();

                strBufy.append("https://ichart.yahoo.com/table.csv");
                strBufy.append('?');
                strBufy.append(QuoteTag.SYMBOL);
                strBufy.append("=");
                strBufy.append(symbol);

                java.util.Calendar calendar = java.util.Calendar.getInstance();

                // The from-date parameters are written only when rangeUnit is given. Calendar
                // months are zero-based, so January is sent as 0.
                if (rangeUnit != null) {
                    calendar.setTimeInMillis(timeBeforeInMsecUTC);

                    strBufy.append("&a="); // from month
                    strBufy.append(calendar.get(java.util.Calendar.MONTH));
                    strBufy.append("&b="); // from day
                    strBufy.append(calendar.get(java.util.Calendar.DAY_OF_MONTH));
                    strBufy.append("&c="); // from year
                    strBufy.append(calendar.get(java.util.Calendar.YEAR));
                }

                // The to-date is always the current day in the JVM's default time zone.
                calendar.setTimeInMillis(timeNowInMsecUTC);

                strBufy.append("&d="); // to month
                strBufy.append(calendar.get(java.util.Calendar.MONTH));
                strBufy.append("&e="); // to day
                strBufy.append(calendar.get(java.util.Calendar.DAY_OF_MONTH));
                strBufy.append("&f="); // to year
                strBufy.append(calendar.get(java.util.Calendar.YEAR));

                strBufy.append("&g="); // by = d || w || m
                switch (reportBarType) {
                    case DAILY:
                        strBufy.append('d');
                        break;
                    case WEEKLY:
                        strBufy.append('w');
                        break;
                    case MONTHLY:
                        strBufy.append('m');
                        break;
                }

                URL url = new URL(strBufy.toString());

                log.log("[REQUEST]: " + strBufy);

                StringBuilderPool.recycle(strBufy);

                answer = new BufferedReader(new InputStreamReader(url.openStream()));

                Vector  /* <HistoryColumn> */ cols = new Vector  /* <HistoryColumn> */();
                StringBuilder audit = StringBuilderPool.borrow();

                String line;

                // The first line is read as the header. Its comma-separated labels, in order,
                // decide which HistoryColumn each field position fills.
                if ((line = answer.readLine()) != null) {
                    audit.append('\n');
                    audit.append(line);

                    StringTokenizer parser = new StringTokenizer(line, ",");

                    while (parser.hasMoreTokens()) {
                        String next = parser.nextToken();

                        cols.addElement(HistoryColumn.fromLabel(next));
                    }
                }

                Vector barFileReq = new Vector();

                while ((line = answer.readLine()) != null) {

                    audit.append('\n');
                    audit.append(line);

                    PriceBar barM = new PriceBar();

                    // The -1 limit keeps trailing empty fields so positions stay aligned with the
                    // header. A row with more fields than header labels throws, and because bars
                    // are only added after the loop, the series then comes back empty.
                    String[] fields = line.split(",", -1);
                    int i = 0;

                    for (String next : fields) {
                        barM.setField((HistoryColumn) cols.elementAt(i++), next);
                    }

                    barFileReq.addElement(barM);
                }

                log.log("[RESPONSE]: " + audit);

                // Add the bars in reverse order of the rows
                for (int i = barFileReq.size() - 1; i >= 0; i--) {
                    barFile.addBar((PriceBar) barFileReq.elementAt(i));
                }

                StringBuilderPool.recycle(audit);

                answer.close();
            }
            catch (Throwable th) {
                th.printStackTrace();
                // The reader is still closed on failure, and any exception from closing is
                // ignored.
                closeQuietly(answer);
            }
        }

        if (reportBarType == BarType2.MINUTELLY) {

            BufferedReader answer = null;

            try {

                StringBuilder strBufy = StringBuilderPool.borrow();

                strBufy.append("https://chartapi.finance.yahoo.com/instrument/1.0/");
                strBufy.append(symbol);
                strBufy.append("/chartdata;type=quote;range=");

                // The request spans the days covered, rounded up and at least 1. For example, a
                // TIMESTAMP range of 36 hours gives 1.5, which becomes 2. Bar sizes that are not
                // multiples of 5 force a single day, and the span is capped at 15 days, so DAYS
                // with range 30 asks for 15.
                int rrange = (int) Math.max(1, Math.ceil((double) (timeNowInMsecUTC - timeBeforeInMsecUTC) / miliInOneDay));

                if (reportBarSizeInMinutes % 5 != 0) {
                    rrange = 1;
                }

                // Upper limit
                if (rrange > 15) {
                    rrange = 15;
                }

                strBufy.append(rrange);
                strBufy.append("d/csv");

                URL url = new URL(strBufy.toString());

                log.log("[REQUEST]: " + strBufy);

                StringBuilderPool.recycle(strBufy);

                answer = new BufferedReader(new InputStreamReader(url.openStream()));

                StringBuilder audit = StringBuilderPool.borrow();

                Vector  /* <HistoryColumn> */ cols = new Vector  /* <HistoryColumn> */();

                long gmtOffset = 0;
                long sessionStart = -1;
                long sessionEnd = -1;

                String line;

                // Header searching
                while ((line = answer.readLine()) != null) {
                    if (Character.isDigit(line.charAt(0))) {
                        break;
                    }

                    audit.append('\n');
                    audit.append(line);

                    // The text before the first colon names the header entry, and the text after
                    // it is its value.
                    String marker = line.substring(0, line.indexOf(":"));
                    String value = line.substring(line.indexOf(":") + 1);

                    if (marker.equals("values")) {

                        StringTokenizer parser = new StringTokenizer(value, ",");

                        while (parser.hasMoreTokens()) {
                            String next = parser.nextToken();

                            cols.addElement(HistoryColumn.fromLabel(next));
                        }
                    }
                    else if (marker.equals("gmtoffset")) {
                        // Header values are in seconds and are scaled to milliseconds.
                        gmtOffset = 1000L * Long.parseLong(value);
                    }
                    else if (marker.equals("Timestamp")) {

                        StringTokenizer parser = new StringTokenizer(value, ",");
                        String next = parser.nextToken();

                        // The Timestamp entry carries two comma-separated values, read as session
                        // start and end in seconds.
                        sessionStart = 1000L * Long.parseLong(next);
                        next = parser.nextToken();

                        sessionEnd = 1000L * Long.parseLong(next);
                    }

                }

                // This is the time of day of the session end, in ms since UTC midnight. For
                // example, an end at 20:00 UTC gives 72000000. Without a Timestamp header it stays
                // -1, which no non-negative timestamp's remainder can equal.
                final long sessionStartMod = sessionEnd % miliInOneDay;

                // Offset of the local time zone, subtracted from the timestamps.
                final long javaUTCOffset = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis());

                PriceBar barM = null;

                // If the stream ended during the header search, line is null and no bars are
                // added.
                while (line != null) {

                    audit.append('\n');
                    audit.append(line);

                    barM = new PriceBar();

                    String[] fields = line.split(",", -1);
                    int i = 0;

                    for (String next : fields) {

                        // special handling of the timestamp column

                        final HistoryColumn c = (HistoryColumn) cols.elementAt(i++);

                        if (c == HistoryColumn.TIMESTAMP) {

                            long ts = 1000L * Long.parseLong(next);

                            // A bar whose time of day equals the session end's is marked SETTLED.
                            if (ts % miliInOneDay == sessionStartMod) {
                                // Settlement prices
                                barM.setSession(TradingStatus2.SETTLED);
                            }

                            ts = ts - javaUTCOffset;

                            barM.setNumeric(c, ts);
                        }
                        else {
                            barM.setField(c, next);
                        }

                    }

                    // Unlike the daily path, bars are added here in row order.
                    barFile.addBar(barM);

                    if ((line = answer.readLine()) == null) {
                        break;
                    }
                }

                log.log("[RESPONSE]: " + audit);

                StringBuilderPool.recycle(audit);

                answer.close();
            }
            catch (Throwable th) {
                th.printStackTrace();
                closeQuietly(answer);
            }
        }

        return barFile;
    }

    /**
     * Closes the reader if present, swallowing any exception, so failure paths can release the
     * stream without throwing again.
     */
    private static void closeQuietly(BufferedReader reader)
    {
        if (reader == null) {
            return;
        }

        try {
            reader.close();
        }
        catch (Exception ex) {
            // nothing more can be done with the stream
        }
    }

    /**
     * Stocks map to their implicit-exchange form and FX contracts to their implicit form. When the
     * helper returns null, or the contract is neither type, the original contract is returned
     * unchanged.
     */
    private Contract normalizeContract(Contract contract)
    {
        Contract normalizedContract = null;

        if (contract instanceof StockInstrument) {
            normalizedContract = StockContractParser.toImplicitExchange((StockInstrument) contract);
        }
        else if (contract instanceof FxContract) {
            normalizedContract = FxContractFactory.toImplicit((FxContract) contract);
        }

        if (normalizedContract == null) {
            normalizedContract = contract;
        }

        return normalizedContract;
    }

    /**
     * Returns a new list, in input order with duplicates kept, that the caller must release. Every
     * register, unregister and snapshot path does so.
     */
    private ObjectList/* <Contract> */ toContractList(ObjectListView contracts)
    {
        ObjectList/* <Contract> */ normalizedContracts = new ObjectList/* <Contract> */(contracts.size());

        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);

            contract = normalizeContract(contract);

            normalizedContracts.add(contract);
        }

        return normalizedContracts;
    }
}
