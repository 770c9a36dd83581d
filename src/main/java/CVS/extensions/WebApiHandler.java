/*
 * Turns key/value requests from a web socket bridge into calls on the application's quote, order
 * entry, chart and order book services, and writes the outcome into a reply WSData. Each public
 * handler logs the request, hands both objects to a private fill method, then logs the finished
 * reply; order entry handlers also copy both to the order entry log. Fill methods check the
 * request fields in a fixed order, and the first failure sets RES to ERR with a MSG text and
 * returns; success sets RES to OK. Any Throwable in a fill method is caught, and most of them also
 * turn it into an ERR reply. The handlers share the injected quote, order event, book and chart
 * hubs, which release() partly clears.
 */
package CVS.extensions;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.QuoteModel;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CurrencyConverter;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.dom.connection.OrderLinkType;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import app.order.text.OrderStatusHelper;
import CVS.contingency2.ContingencyManager;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.AccountField;
import CVS.order.OrderSource;
import CVS.order.TimeInForce;
import CVS.order.FeedSource;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.ReplacementTicket;
import CVS.accounts.combo.PreviewMode;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.PriceCodec;
import CVS.collections.BiMap;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.properties.Property;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

import ws.bridge.WSData;

/**
 * Keeps only the log tag and the four hubs as its own state, so everything about a single call
 * lives in the request and reply objects passed in. Extending LifecycleObject lets release() take
 * part in the surrounding lifecycle.
 */
class WebApiHandler extends LifecycleObject {

    /**
     * Passed as the tag argument to every WsLogger and WsOrderEntryLogger call, so both logs group
     * this handler's entries under one name.
     */
    private String logTag;

    /**
     * Source of quote feeds: fillSnapshotQuote reads through getFeed, fillRegisterQuote creates
     * subscriptions through subscribe, and fillUnregisterQuote drops them through unsubscribe.
     */
    private QuoteManager quoteStore;
    /**
     * Toggled by fillRegisterOeEvents and fillUnregisterOeEvents; neither of them reads any
     * request field, so the subscription state belongs to this handler as a whole.
     */
    private WsFeedSubscription orderEventHub;
    /**
     * Depth-of-market registry: fillRegisterBook registers a book, fillSnapshotBook asks it for a
     * one-off book, and fillUnregisterBook removes the registration by contract.
     */
    private BookHub bookHub;
    /**
     * Registry of charts kept alive between requests: addChart returns the id that the client
     * later sends back, getChartIds maps a chart to that id, and removeChart drops it and reports
     * whether the id existed.
     */
    private IndicatorsManager chartHub;

    /**
     * Only stores the references and does no null checks, so a missing hub shows up only when a
     * request reaches it, and the fill method's catch block turns that into an ERR reply.
     */
    public WebApiHandler(String logTag, QuoteManager quoteStore, WsFeedSubscription orderEventStore,
        BookHub bookStore, IndicatorsManager chartStore) {

        this.logTag = logTag;

        this.quoteStore = quoteStore;
        this.orderEventHub = orderEventStore;
        this.bookHub = bookStore;
        this.chartHub = chartStore;
    }


    @Override
    public void release() {
        // Guards against a second release, so the fields are cleared and super.release() runs only
        // once however often release() is called.
        if (isReleased2()) return;

        // The references are dropped before the base class releases, so after this point the
        // handler no longer keeps the quote, order event and book hubs reachable.
        quoteStore = null;
        orderEventHub = null;
        bookHub = null;

        super.release();
    }


    /**
     * With a label, the label and the data are joined by string concatenation, which uses WSData's
     * toString; without one, the data object itself is handed to the logger.
     */
    private void logMessage(String what1, WSData what2) {
        if (what1 != null) {
            WsLogger.log(logTag, what1 + what2);
        } else {
            WsLogger.log(logTag, what2);
        }
    }


    /**
     * Second log channel used only by the order entry handlers, which call it with both the
     * request and the finished reply so each exchange appears there as a pair.
     */
    private void logRequest(WSData request) {
        WsOrderEntryLogger.log(logTag, request);
    }


//=============================================================================
//  Market data requests
//=============================================================================


    public void snapshotQuote(WSData request, WSData reply) {
        // Logging brackets the fill call, so the second entry shows the reply after every field,
        // including RES and MSG, has been set.
        logMessage("Snapshot Request:", request);
        fillSnapshotQuote(request, reply);
        logMessage("Snapshot Request:", reply);
    }


    /**
     * Reads the current values of an existing feed through getFeed, unlike fillRegisterQuote,
     * which goes through subscribe. A missing INS, an unknown contract name and a null feed each
     * give a distinct MSG.
     */
    private void fillSnapshotQuote(WSData request, WSData reply) {
        try {

            // find the contract
            String contractName = request.getValue("INS");

            // A missing INS field and an unknown name both produce an ERR reply, but only the
            // second one echoes the name in its message.
            if (contractName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract!");
                return;
            }

            // The contract is looked up by its exact request text through the ContractFactory
            // singleton; a null result means the name is unknown.
            Contract contract = ContractFactory.getInstance().findContract(contractName);

            if (contract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + contractName);
                return;
            }

            // get the quote
            reply.setValue("INS", contractName);
            // INS has already been echoed into the reply at this point, so even the "Cannot
            // snapshot" error tells the client which instrument failed.
            QuoteModel feed = quoteStore.getFeed(contract);

            if (feed == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Cannot snapshot: " + contractName);
                return;
            }

            // snapshot is created, give the quote details
            reply.setValue("RES", "OK");
            reply.setValue("INF", feed.isTrading() ? "T" : "S");                    // to trade "T" or study "S"

            // Feed keys follow one pattern: the bare key gives the price text, a "ts" suffix gives
            // a time through getFormattedTimestamp, and an "sz" suffix gives a size through
            // getSizeText.
            reply.setValue("AK", feed.getText("ak"));                               // Ask Price
            reply.setValue("AT", feed.getFormattedTimestamp("akts"));               // Ask Time
            reply.setValue("AZ", feed.getSizeText("aksz"));                         // Ask Size

            reply.setValue("BD", feed.getText("bd"));                               // Bid Price
            reply.setValue("BT", feed.getFormattedTimestamp("bdts"));               // Bid Time
            reply.setValue("BZ", feed.getSizeText("bdsz"));                         // Bid Size

            reply.setValue("HG", feed.getText("hg"));                               // Highest price
            reply.setValue("HT", feed.getFormattedTimestamp("hgts"));               // Highest price Time

            reply.setValue("LW", feed.getText("lw"));                               // Lowest price
            reply.setValue("LT", feed.getFormattedTimestamp("lwts"));               // Lowest price Time

            reply.setValue("TR", feed.getText("ls"));                               // Last price
            reply.setValue("TT", feed.getFormattedTimestamp("lsts"));               // Last price Time
            reply.setValue("TZ", feed.getSizeText("lssz"));                         // Last size

            reply.setValue("OP", feed.getText("op"));                               // Open price
            reply.setValue("CL", feed.getText("cl"));                               // Close price
            // PS and ST are copied as text straight from the feed keys "ps" and "st", with no
            // further formatting.
            reply.setValue("PS", feed.getText("ps"));
            reply.setValue("ST", feed.getText("st"));
            reply.setValue("OI", feed.getSizeText("oi"));                           // Open interest

            reply.setValue("VL", feed.getSizeText("vl"));                           // Market Volume

        } catch (Throwable e) {
            // Any Throwable thrown by the contract lookup or the feed accessors ends here: the
            // reply gets ERR with the exception's message, and the request text is included in the
            // error report.
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - snapshot quote: " + request);
        }
    }


    public void checkVersion(WSData request, WSData reply) {
        // Unlike most handlers, the two log entries here carry different labels, one for the
        // request and one for the response.
        logMessage("Version Request:", request);
        fillVersion(request, reply);
        logMessage("Version Response:", reply);
    }


    /**
     * Only the VN field is checked, and only by its prefix. For example "1.0" and "1.0.7" give OK,
     * while "1.1" or an empty string give the "Wrong version" error.
     */
    private void fillVersion(WSData request, WSData reply) {
        try {

            // find the requested version
            String version = request.getValue("VN");

            // A missing VN field gets its own message, so the client can tell an absent version
            // from one that is not accepted.
            if (version == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Version not specified!");
                return;
            }

            if (version.startsWith("1.0")) {
                reply.setValue("RES", "OK");
            } else {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Wrong version of Javascript library!");
            }

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - version: " + request);
        }
    }


    /**
     * Same logging pattern as snapshotQuote, but it goes through fillRegisterQuote, which
     * subscribes to the contract instead of only reading it.
     */
    public void registerQuote(WSData request, WSData reply) {
        logMessage("Register Request:", request);
        fillRegisterQuote(request, reply);
        logMessage("Register Response:", reply);
    }


    /**
     * Checks the contract the same way as fillSnapshotQuote, then subscribes through the quote hub
     * and returns the same set of current values in one reply, so the client gets a first full
     * picture together with the registration.
     */
    private void fillRegisterQuote(WSData request, WSData reply) {
        try {

            // find the contract
            String contractName = request.getValue("INS");

            if (contractName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract!");
                return;
            }

            Contract contract = ContractFactory.getInstance().findContract(contractName);

            if (contract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + contractName);
                return;
            }

            // create the subscription
            reply.setValue("INS", contractName);
            // subscribe both registers interest and returns the feed model; a null model is
            // reported as "Cannot register" and no quote fields are written.
            QuoteModel feed = quoteStore.subscribe(contract);

            if (feed == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Cannot register: " + contractName);

            } else {
                reply.setValue("RES", "OK");
                reply.setValue("INF", feed.isTrading() ? "T" : "S");                // to trade "T" or study "S"

                reply.setValue("AK", feed.getText("ak"));                           // Ask Price
                reply.setValue("AT", feed.getFormattedTimestamp("akts"));           // Ask Time
                reply.setValue("AZ", feed.getSizeText("aksz"));                     // Ask Size

                reply.setValue("BD", feed.getText("bd"));                           // Bid Price
                reply.setValue("BT", feed.getFormattedTimestamp("bdts"));           // Bid Time
                reply.setValue("BZ", feed.getSizeText("bdsz"));                     // Bid Size

                reply.setValue("HG", feed.getText("hg"));                           // Highest price
                reply.setValue("HT", feed.getFormattedTimestamp("hgts"));           // Highest price Time

                reply.setValue("LW", feed.getText("lw"));                           // Lowest price
                reply.setValue("LT", feed.getFormattedTimestamp("lwts"));           // Lowest price Time

                reply.setValue("TR", feed.getText("ls"));                           // Last price
                reply.setValue("TT", feed.getFormattedTimestamp("lsts"));           // Last price Time
                reply.setValue("TZ", feed.getSizeText("lssz"));                     // Last size

                reply.setValue("OP", feed.getText("op"));                           // Open price
                reply.setValue("CL", feed.getText("cl"));                           // Close price
                reply.setValue("PS", feed.getText("ps"));
                reply.setValue("ST", feed.getText("st"));
                reply.setValue("OI", feed.getSizeText("oi"));                       // Open interest

                reply.setValue("VL", feed.getSizeText("vl"));                       // Market Volume
            }

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - register quote: " + request);
        }
    }


    /**
     * Not followed by any quote fields: the reply carries only RES and, on failure, MSG.
     */
    public void unregisterQuote(WSData request, WSData reply) {
        logMessage("Unregister Request:", request);
        fillUnregisterQuote(request, reply);
        logMessage("Unregister Response:", reply);
    }


    /**
     * Needs a valid contract before calling unsubscribe; no existing subscription is looked up
     * first.
     */
    private void fillUnregisterQuote(WSData request, WSData reply) {
        try {

            // find the instrument
            String insName = request.getValue("INS");

            if (insName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract!");
                return;
            }

            Contract instrument = ContractFactory.getInstance().findContract(insName);

            if (instrument == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            // OK is written before unsubscribe runs. If unsubscribe throws, the catch block
            // overwrites RES with ERR, so the client still sees the failure.
            reply.setValue("RES", "OK");
            quoteStore.unsubscribe(instrument);

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - unregister quote: " + request);
        }
    }


//=============================================================================
//  Order Entry requests
//=============================================================================


    public void getAccounts(WSData request, WSData reply) {
        // Order entry handlers log to both channels, first the request and then, after the fill
        // method returns, the complete reply.
        logMessage("Accounts Request:", request);
        logRequest(request);
        fillAccounts(request, reply);
        logMessage("Accounts Response:", reply);
        logRequest(reply);
    }


    /**
     * Lists every account whose provider name matches PV, ignoring case, and picks paper or live
     * trading mode from the provider.
     */
    private void fillAccounts(WSData request, WSData reply) {
        try {

            // find the provider
            String prvName = request.getValue("PV");
            // Parsing runs before the emptiness test, so prvName can still be null here; the
            // combined check on the next statement then rejects a missing, empty or unparseable
            // provider with the same message.
            FeedSource prv = OeDefaults.BuySellCodec.parseFeedSource(prvName);

            if (prvName == null || prvName.length() == 0 || prv == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            // The ACCOUNTS array is created before the loop, so when no account matches the reply
            // is still OK and carries an empty array.
            WSData.Array accounts = reply.createArray("ACCOUNTS");

            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            // Only the PTS provider selects paper trading mode; every other provider that parses
            // is listed from live mode.
            TradingMode tm = TradingMode.LIVE;
            if (prv.equals(FeedSource.PTS))
                tm = TradingMode.PAPER;

            // The result of getCurrentOrders is iterated as account descriptions through an
            // unchecked cast.
            Iterable<AccountDescription> list = (Iterable<AccountDescription>) oe.getCurrentOrders(tm);
            for (AccountDescription acc : list) {
                FeedSource accProv = acc.getProvider();
                String name = accProv == null ? null : accProv.name();

                // A provider name of null never matches, so such accounts are skipped. The
                // comparison ignores case, so for example PV "pts" still matches an account whose
                // provider is PTS.
                if (!prvName.equalsIgnoreCase(name)) continue;

                WSData data = new WSData();
                data.setValue("AC", acc.getId());
                data.setValue("PV", name);
                // NM is written as an empty string rather than left out when the account has no
                // name, so every entry carries the same set of keys.
                data.setValue("NM", (acc.getName() != null) ? acc.getName() : "");
                data.setValue("RP", acc.getShortName());

                accounts.add(data);
            }

            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request accounts: " + request);
        }
    }


    public void getOrders(WSData request, WSData reply) {
        logMessage("Orders Request:", request);
        logRequest(request);
        fillOrders(request, reply);
        logMessage("Orders Response:", reply);
        logRequest(reply);
    }


    /**
     * Needs PV and AC, resolves the account through findAccount, then returns one ORDERS entry per
     * working order that is not filled.
     */
    private void fillOrders(WSData request, WSData reply) {
        try {

            // find the provider
            String prv = request.getValue("PV");

            if (prv == null || prv.length() == 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            // PV is echoed as soon as it passes its check, and AC likewise below, so later error
            // replies such as "Unknown account" still identify what the client asked for.
            reply.setValue("PV", prv);

            // find the account
            String accName = request.getValue("AC");

            if (accName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }

            reply.setValue("AC", accName);
            // findAccount returns null both when no account matches and when its own lookup
            // throws, so both cases come back as "Unknown account".
            AccountDescription acc = findAccount(prv, accName);

            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + accName + "@" + prv);
                return;
            }

            WSData.Array orders = reply.createArray("ORDERS");

            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            // Orders are read through the account's descriptor; the filter below drops orders in
            // FILLED state, so fully executed orders are left out of the reply.
            Iterable<CVSOrder> list = (Iterable<CVSOrder>) oe.getWorkingOrders(acc, acc.getDescriptor().getOrder());
            for (CVSOrder order : list) {
                if (order.getState() == OrderStatus.FILLED) continue;

                WSData data = new WSData();

                data.setValue("OD", order.getThisOrderId()); // Order Id
                data.setValue("ST", orderStatusText(order.getState())); // Status
                data.setValue("SD", order.getBuySell() == Side.BUY ? "B" : "S"); // Side
                // Quantities go through ExtensionsOrderUtils.setScaledValue with the order's
                // contract, not through plain string conversion.
                ExtensionsOrderUtils.setScaledValue(data,
                        order.getContract(), "QT", order.getTotalQty());                  // Quantity
                ExtensionsOrderUtils.setScaledValue(data,
                        order.getContract(), "FQ", order.getFilledQty());                 // Filled Quantity
                data.setValue("INS", order.getContract().getName());                  // Instrument
                // The value passed to orderTypeText comes from getExchange, which is also what the
                // limit-type tests below check.
                data.setValue("TP", orderTypeText(order.getExchange()));                  // Order Type
                data.setValue("EB", order.getTag(OrderLinkType.ENTERED_BY));   // Entered By

                // PR is written only for limit types and LM only for stop-with-limit types, so
                // other order types carry neither key.
                if (OrderEntryUtilities.isLimitType(order.getExchange())) {
                    data.setValue("PR", formatPrice(order.getContract(), order.getPrice())); // Price

                }

                if (OrderEntryUtilities.isStopWithLimitType(order.getExchange())) {
                    data.setValue("LM", formatPrice(order.getContract(), order.getStopPrice())); // Limit
                }

                // formatLifetime gives text only for DAY, GTC and GTD, so other durations yield an
                // empty LF value.
                if (order.getDuration() != null) {
                    data.setValue("LF", formatLifetime(order.getDuration(), order.getGoodTill())); // Lifetime
                }

                data.setValue("XID", order.getClientOrderId()); // External Order Id
                data.setValue("ODC", order.getTag(OrderLinkType.CHAIN_ID));  // Chain Id

				// AVP is added only when some quantity is filled and getTrailAmount is a number.
				// It is formatted with the symbol ' ' rather than the contract's price symbol.
				if( order.getFilledQty() > 0 ){
					if (!Double.isNaN(order.getTrailAmount())) {
						data.setValue("AVP", PriceCodec.formatValue(' ', order.getTrailAmount())); // Avg Price
					}
				}

                orders.add(data);
            }

            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request orders: " + request);
        }
    }


    public void getPositions(WSData request, WSData reply) {
        logMessage("Positions Request:", request);
        logRequest(request);
        fillPositions(request, reply);
        logMessage("Positions Response:", reply);
        logRequest(reply);
    }


    /**
     * Same PV, AC and account checks as fillOrders, then flattens the entries of each net position
     * into one POSITIONS array.
     */
    private void fillPositions(final WSData request, final WSData reply) {
        try {

            // find the provider
            String prv = request.getValue("PV");

            if (prv == null || prv.length() == 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            reply.setValue("PV", prv);

            // find the account
            String accName = request.getValue("AC");

            if (accName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }

            reply.setValue("AC", accName);
            AccountDescription acc = findAccount(prv, accName);

            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + accName + "@" + prv);
                return;
            }


            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            WSData.Array positions = reply.createArray("POSITIONS");
            // Each NetPosition returned here is expanded into its individual entries, so one
            // instrument can produce several array items.
            Iterable<NetPosition> list = (Iterable<NetPosition>) oe.getPositions(acc.getDescriptor(), acc.getDescriptor().getOrder());

            for (NetPosition pos : list) {
                // The entries are read while holding the monitor of the list behind the snapshot
                // view, so the loop runs under that list's lock.
                ObjectListView l = pos.getPositionSnapshot();
                synchronized (l.getList()) {
                    for (OrderEntry entry : (Iterable<OrderEntry>) l) {

                        WSData data = new WSData();

                        // Fill entries report FD, OD and EB, while other entries report only PD,
                        // so the client can tell the two kinds apart by which id key is present.
                        if (entry.getOrderKind() == OrderKind.FILL) {
                            data.setValue("FD", entry.getOrderId());  // Fill Id
                            data.setValue("OD", entry.getAccountName()); // Order Id
                            data.setValue("EB", entry.getOrderTag()); // Entered By
                        } else {
                            data.setValue("PD", entry.getOrderId());  // Position Id
                        }
                        // Positions use L and S for the side, not the B and S that orders use; any
                        // side other than BUY becomes S.
                        data.setValue("SD", entry.getSide() == Side.BUY ? "L" : "S");      // Side
                		// Here getPrice() supplies the Contract argument, used for scaling, for
                		// the INS name and for formatting, while getQuantity() supplies the number
                		// that formatPrice turns into PR.
                		ExtensionsOrderUtils.setScaledValue(data, entry.getPrice(), "QT", entry.getOrderQuantity());     // Quantity
                        data.setValue("INS", entry.getPrice().getName());         // Instrument
                        data.setValue("PR", formatPrice(entry.getPrice(), entry.getQuantity()));  // Price

                        positions.add(data);
                    }
                }
            }

            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            // This catch only reports the error and does not write RES or MSG.
            ErrorReporter.report(e, getClass(), "WS - request positions: " + request);
        }
    }


    public void placeOrder(WSData request, WSData reply) {
        // Place, cancel, cancel-all and replace all share this bracket of four log calls around
        // their fill method.
        logMessage("Place Order Request:", request);
        logRequest(request);
        fillPlaceOrder(request, reply);
        logMessage("Place Order Response:", reply);
        logRequest(reply);
    }


    /**
     * Checks each field in turn (PV, AC, INS, SD, QT, TP, PR, LM), works out lifetime and preview
     * mode, builds the order, submits it through the order entry session, and maps the first
     * result to OK with an order id or to ERR.
     */
    private void fillPlaceOrder(WSData request, WSData reply) {
        try {

            // find the provider
            String prv = request.getValue("PV");
            if (prv == null || prv.length() == 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            // find the account
            String name = request.getValue("AC");
            if (name == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }

            AccountDescription acc = findAccount(prv, name);

            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + name + "@" + prv);
                return;
            }

            // find the instrument
            String insName = request.getValue("INS");

            if (insName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Contract not specified!");
                return;
            }

            Contract ins = ContractFactory.getInstance().findContract(insName);

            if (ins == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            // find the BuySell
            String buySellStr = request.getValue("SD");

            if (buySellStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Side not specified!");
                return;
            }

            // The side must be exactly "B" or "S" and case matters, so "b" or "BUY" end in the
            // "Unknown side" error.
            Side side = buySellStr.equals("B") ? Side.BUY :
                    (buySellStr.equals("S") ? Side.SELL : null);

            if (side == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown side: " + buySellStr);
                return;
            }

            // find the quantity
            String qtyStr = request.getValue("QT");
            if (qtyStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Quantity not specified!");
                return;
            }

            // Text that is not an integer, such as "1.5", throws NumberFormatException; the outer
            // catch turns that into ERR with the exception's message.
            int qty = Integer.parseInt(qtyStr);

            // Zero and negative quantities are rejected, so at least one unit must be ordered.
            if (qty <= 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Invalid quantity: " + qtyStr);
                return;
            }

            // find the order type
            String typeStr = request.getValue("TP");

            if (typeStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Type not specified!");
                return;
            }

            // TP is decoded through OeDefaults.BuySellCodec; any text it cannot map gives null and
            // the "Invalid order type" error.
            OrderType type = parseOrderType(typeStr);

            if (type == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Invalid order type: " + typeStr);
                return;
            }

            // find the price
            String priceStr = request.getValue("PR");

            // PR is required only for limit types; for other types it is ignored and price stays
            // NaN when handed to the order builder.
            if ((priceStr == null || priceStr.length() == 0) && OrderEntryUtilities.isLimitType(type)) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Price not specified!");
                return;
            }

            double price = Double.NaN;

            if (OrderEntryUtilities.isLimitType(type)) {
                price = parsePrice(ins, priceStr);

                if (Double.isNaN(price)) {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Invalid price: " + priceStr);
                    return;
                }
            }

            // find the limit
            String limStr = request.getValue("LM");

            // LM follows the same rule as PR but for stop-with-limit types, and is parsed with the
            // same contract's price symbol.
            if ((limStr == null || limStr.length() == 0) && OrderEntryUtilities.isStopWithLimitType(type)) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Limit not specified!");
                return;
            }

            double lim = Double.NaN;

            if (OrderEntryUtilities.isStopWithLimitType(type)) {
                lim = parsePrice(ins, limStr);

                if (Double.isNaN(lim)) {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Invalid limit: " + limStr);
                    return;
                }
            }

            // find the lifetime & expiration date
            String lifetimeStr = request.getValue("LF");
            // The same LF text is parsed three times, each parser looking for its own form. For
            // example "FAK(5)" gives FAK, no date and minQty 5; "DAY" gives DAY, no date and 0;
            // "fak(5)" gives FAK but minQty 0, because parseMinQty does not upper-case.
            TimeInForce duration = parseLifetime(lifetimeStr);
            Date expTime = parseExpirationDate(lifetimeStr);
            int minQty = parseMinQty(lifetimeStr);

            // find the configuration status
            PreviewMode defConf = getOeConfType();
            // The starting mode comes from the Place Order setting. CNF "ON" switches to PREVIEW,
            // CNF "OFF" switches to NO_GUI and labels the event "WS-Algo", and any other value
            // keeps the setting's mode.
            String confirm = request.getValue("CNF");
            String type2 = "WS";

            if (confirm != null) {
                if (confirm.equalsIgnoreCase("ON"))
                    defConf = PreviewMode.PREVIEW;

                if (confirm.equalsIgnoreCase("OFF")) {
                    defConf = PreviewMode.NO_GUI;
                    type2 = "WS-Algo";
                }
            }


            // When the extended feature is on, the mode is forced back to PREVIEW and the label to
            // "WS", whatever CNF said.
            if(FeatureGate.isExtendedFeatureOn()) {
                defConf = PreviewMode.PREVIEW;
                type2 = "WS";
            }

            // When isAutomationBlocked returns false for the contract, NO_PREVIEW is raised to
            // PREVIEW and NO_GUI is refused with the entitlement message. When it returns true,
            // the mode is left as chosen above.
            if (!ContingencyManager.getInstance().isAutomationBlocked(ins)) {
                if (defConf == PreviewMode.NO_PREVIEW) {
                    defConf = PreviewMode.PREVIEW;
                } else {
                    if (defConf == PreviewMode.NO_GUI) {
                    	String message = Messages.getMessage("General", "Your current entitlements do not permit automated trading for this market.");
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", message);
                        return;
                    }
                }
            }


            // Unused price slots are passed as NaN: a market order carries NaN for both price and
            // limit.
            MultiLegOrder order = OrderEntryFactory.buildOrder(acc, side, qty, ins, price, type, lim);

            // Time in force, expiry and minimum quantity are each applied only when LF supplied
            // them; otherwise the builder's values stay.
            if (duration != null) {
                order.setTimeInForce(duration);
            }

            if (expTime != null) {
                long l = expTime.getTime();
                order.setExpireTime(l);
            }

            // The FAK minimum quantity from LF is stored through setSequence; zero, meaning none
            // given or unparseable, leaves the order unchanged.
            if(minQty > 0) {
            	order.setSequence(minQty);
            }

            OrderEvent orderEvent = new OrderEvent(acc.getDescriptor(), type2, "Requested via HTTP", "Web API");
            // The auto flag follows the event label, which contains "algo" only on the CNF "OFF"
            // path when the feature gate is off.
            if (type2 != null && type2.toLowerCase().contains("algo")) {
                orderEvent.setAuto(true);
            }
            orderEvent.setOrderSource(OrderSource.WEB_SOCKET);

            // The preview mode picked above decides which action OrderActionFactory builds, so it
            // controls whether a preview or ticket step comes before submission.
            Action2 action = OrderActionFactory.createAction(defConf, acc, order, null, orderEvent);

            OrderEntryAPI api = OrderEntryAPI.getInstance();
            // submit's result is typed as Object; only an ObjectListView is treated as a placement
            // result.
            Object orderResult = api.getSession().submit(action);

            // Success needs the first element to be an OrderPlacedInfo with a non-null id string.
            // A null id returns the info's message, and any other result shape is reported as
            // "Order Placement Canceled".
            if (orderResult instanceof ObjectListView) {
                ObjectListView returnResults = (ObjectListView) orderResult;
                Object result = returnResults.first();
                if (result instanceof OrderPlacedInfo) {
                    OrderPlacedInfo placedInfo = (OrderPlacedInfo) result;
                    String orderID = placedInfo.getOrderIdStr();
                    if (orderID != null) {
                        reply.setValue("RES", "OK");
                        reply.setValue("OD", orderID);
                    } else {
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", placedInfo.getMessage());
                    }
                } else {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Order Placement Canceled");
                }

            } else {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Order Placement Canceled");
            }

        } catch (Throwable e) {
            // The error is reported before the reply is filled, and the reply's MSG is the
            // exception's message.
            ErrorReporter.report(e, getClass(), "WS - place order: " + request);
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
        }
    }

    /**
     * Reads the minimum quantity from "FAK(n)" without trimming or upper-casing the whole string.
     * For example "FAK( 10 )" gives 10, "FAK()" gives 0, and "FAK(x)" throws inside and is
     * reported, returning 0.
     */
    private int parseMinQty(String lifetimeStr) {
        int result = 0;
        try {
            String lifetime = lifetimeStr;
            if ((lifetime != null) && (lifetimeStr.length() > 0)) {
                if (lifetime.startsWith("FAK(")) {
                    if (lifetime.endsWith(")")) {
                        // The slice from index 4 to one before the end removes the four-character
                        // "FAK(" prefix and the closing parenthesis, and trim then drops inner
                        // spaces.
                        lifetime = lifetime.substring(4, lifetime.length() - 1).trim();

                        if ((lifetime != null) && (lifetime.length() > 0)) {
                            result = Integer.parseInt(lifetime);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "WS - parse the minQty");
        }

        return result;
    }


    /**
     * Cancel needs PV, AC and OD; the order must be found and workable before any action is built.
     */
    public void cancelOrder(WSData request, WSData reply) {
        logMessage("Cancel Order Request:", request);
        logRequest(request);
        fillCancelOrder(request, reply);
        logMessage("Cancel Order Response:", reply);
        logRequest(reply);
    }


    /**
     * Locates the order by its id within the account, checks that it is workable, then submits one
     * of three cancel actions depending on CNF.
     */
    private void fillCancelOrder(WSData request, WSData reply) {
        try {

            // find the provider
            String prv = request.getValue("PV");

            if (prv == null || prv.length() == 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            // find the account
            String accName = request.getValue("AC");
            if (accName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }
            AccountDescription acc = findAccount(prv, accName);
            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + accName + "@" + prv);
                return;
            }

            // find the order
            String ordId = request.getValue("OD");

            if (ordId == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Order not specified!");
                return;
            }

            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            // The order is found by the account descriptor and the id string exactly as sent; a
            // null result gives "Unknown order".
            CVSOrder order = oe.getOrderEntry(acc.getDescriptor(), acc.getDescriptor().getOrder(), ordId);

            if (order == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown order: " + ordId);
                return;
            }

            // OrderStatusHelper decides whether the order can still be worked; if not, the request
            // is refused before any action is created.
            if (!OrderStatusHelper.isWorkable(order)) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "The order " + ordId + " cannot be canceled!");
                return;
            }

            // find the configuration status
            PreviewMode defConf = PreviewMode.CUSTOM;
            // Unlike placing, cancel starts from CUSTOM and does not read the Place Order setting,
            // so with no CNF the CUSTOM branch below is used.
            String confirm = request.getValue("CNF");
            String type = "WS";

            if (confirm != null) {
                if (confirm.equalsIgnoreCase("ON"))
                    defConf = PreviewMode.PREVIEW;

                if (confirm.equalsIgnoreCase("OFF")) {
                    defConf = PreviewMode.NO_GUI;
                    type = "WS-Algo";
                }
            }

            OrderEvent orderEvent = new OrderEvent(acc.getDescriptor(), type, "Requested via HTTP", "Web API");
            if (type != null && type.toLowerCase().contains("algo")) {
                orderEvent.setAuto(true);
            }
            orderEvent.setOrderSource(OrderSource.WEB_SOCKET);

            // Three paths: CUSTOM cancels through createAction2 with false, NO_GUI cancels by
            // account and order id, and PREVIEW wraps the order in a one-element list view for the
            // list-based action.
            Action2 action;
            if (defConf == PreviewMode.CUSTOM) {
                action = OrderActionFactory.createAction2(order, false, orderEvent);
            } else if (defConf == PreviewMode.NO_GUI) {
                action = OrderActionFactory.createAction(acc, ordId, orderEvent, null);
            } else {
                ObjectList<CVSOrder> orders = new ObjectList<CVSOrder>(1);
                orders.add(order);
                ObjectListView<CVSOrder> orderList = orders.getView();
                action = OrderActionFactory.createAction(orderList, defConf, orderEvent);
            }

            Object ret = oe.getSession().submit(action);

            // An OrderIdentity message takes priority over its id. Only an identity with no
            // message and a non-null id counts as success; every other outcome falls through to
            // the generic "was not canceled" error.
            if (ret != null && ret instanceof ObjectListView) {
                ObjectListView orderIdList = (ObjectListView) ret;
                Object orderId = orderIdList.first();

                if ((orderId != null) && (orderId instanceof OrderIdentity)) {
                    OrderIdentity identity = (OrderIdentity) orderId;
                    if (identity.getMessage() != null) {
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", identity.getMessage());
                        return;
                    }

                    if (identity.getOrderId() != null) {
                        reply.setValue("RES", "OK");
                        return;
                    }
                }
            }

            reply.setValue("RES", "ERR");
            reply.setValue("MSG", "The order " + ordId + " was not canceled.");

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "WS - cancel order: " + request);
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
        }
    }


    public void cancelAllOrders(WSData request, WSData reply) {
        logMessage("Cancel All Orders Request:", request);
        logRequest(request);
        fillCancelAllOrders(request, reply);
        logMessage("Cancel All Orders Response:", reply);
        logRequest(reply);
    }


    /**
     * Needs only PV and AC; no order ids are read, and every order of the account is handled by
     * ExtensionsOrderUtils.
     */
    private void fillCancelAllOrders(WSData request, WSData reply) {
        try {

            // find the provider
            String prv = request.getValue("PV");

            if (prv == null || prv.length() == 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            // find the account
            String accName = request.getValue("AC");

            if (accName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }

            AccountDescription acc = findAccount(prv, accName);

            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + accName + "@" + prv);
                return;
            }

            // find the configuration status
            PreviewMode defConf = PreviewMode.CUSTOM;
            // Same CNF rules as single cancel: CUSTOM by default, PREVIEW for "ON", and NO_GUI
            // with the "WS-Algo" label for "OFF".
            String confirm = request.getValue("CNF");
            String type = "WS";

            if (confirm != null) {
                if (confirm.equalsIgnoreCase("ON"))
                    defConf = PreviewMode.PREVIEW;

                if (confirm.equalsIgnoreCase("OFF")) {
                    defConf = PreviewMode.NO_GUI;
                    type = "WS-Algo";
                }
            }

            OrderEvent orderEvent = new OrderEvent(acc.getDescriptor(), type, "Requested via HTTP", "Web API");
            if (type != null && type.toLowerCase().contains("algo")) {
                orderEvent.setAuto(true);
            }
            orderEvent.setOrderSource(OrderSource.WEB_SOCKET);

            //cancel all orders
            String result = "";
            // Only NO_GUI cancels at once; CUSTOM and PREVIEW both go through the confirmation
            // route. The returned text starts the reply's MSG.
            if (defConf == PreviewMode.NO_GUI)
                result += ExtensionsOrderUtils.cancelAllImmediately(acc, orderEvent);
            else
                result += ExtensionsOrderUtils.cancelAllConfirmation(acc, orderEvent);

            result += " for account " + accName;

            // RES is OK whenever no exception occurred; the outcome is described only in MSG, for
            // example the helper's text followed by " for account " and the account name.
            reply.setValue("RES", "OK");
            reply.setValue("MSG", result);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "WS - cancel all orders: " + request);
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
        }
    }


    public void replaceOrder(WSData request, WSData reply) {
        logMessage("Replace Order Request:", request);
        logRequest(request);
        fillReplaceOrder(request, reply);
        logMessage("Replace Order Response:", reply);
        logRequest(reply);
    }


    /**
     * Checks the account and a workable order, requires INS and SD to agree with the original
     * order, builds a ReplacementTicket from a new order and the original, and submits it in the
     * chosen preview mode.
     */
    private void fillReplaceOrder(WSData request, WSData reply) {
        try {

            // find the provider
            String prv = request.getValue("PV");
            if (prv == null || prv.length() == 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }

            // find the account
            String accName = request.getValue("AC");
            if (accName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }
            AccountDescription acc = findAccount(prv, accName);
            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + accName + "@" + prv);
                return;
            }

            // find the order
            String ordId = request.getValue("OD");

            if (ordId == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Order not specified!");
                return;
            }

            CVSOrder order = OrderEntryAPI.getInstance().getOrderEntry(acc.getDescriptor(), acc.getDescriptor().getOrder(), ordId);

            if (order == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown order: " + ordId);
                return;
            }

            if (!OrderStatusHelper.isWorkable(order)) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "The order " + ordId + " cannot be replaced!");
                return;
            }

            // find the instrument
            String insName = request.getValue("INS");

            if (insName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Contract not specified!");
                return;
            }

            Contract ins = ContractFactory.getInstance().findContract(insName);

            if (ins == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            // The original order's contract is needed for the match check below; a null one is
            // refused before any comparison.
            Contract cvsOrderContract = order.getContract();
            if (cvsOrderContract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Invalid contract from the replaced order");
                return;
            }

            // INS is accepted if it equals the original order's contract or the preferred contract
            // for INS, so a client may name either form of the instrument.
            Contract preferredOrderContract = OrderEntryUtilities.getPreferredContract(ins);
            if (!(cvsOrderContract.equals(ins) || cvsOrderContract.equals(preferredOrderContract))) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Input contract: " + insName + " doesn't match the replaced order contract: " + cvsOrderContract.getName());
                return;
            }

            // find the BuySell
            String buySellStr = request.getValue("SD");

            if (buySellStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Side not specified!");
                return;
            }

            Side side = buySellStr.equals("B") ? Side.BUY :
                    (buySellStr.equals("S") ? Side.SELL : null);

            if (side == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown side: " + buySellStr);
                return;
            }

            Side cvsOrderSide = order.getBuySell();
            if (cvsOrderSide == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Invalid side from the replaced order");
                return;
            }
            // A replace cannot change the side; a request that names the opposite side is refused
            // with both sides in the message.
            if (side != cvsOrderSide) {


                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Input side: " + side + " doesn't match the replaced order side: " + cvsOrderSide);
                return;
            }

            // find the quantity
            String qtyStr = request.getValue("QT");

            if (qtyStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Quantity not specified!");
                return;
            }

            // Same integer rule as placing: non-numeric text is caught by the outer catch, and
            // values of zero or below are refused.
            int qty = Integer.parseInt(qtyStr);
            if (qty <= 0) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Invalid quantity: " + qtyStr);
                return;
            }

            // find the order type
            String typeStr = request.getValue("TP");

            if (typeStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Type not specified!");
                return;
            }

            OrderType type = parseOrderType(typeStr);

            if (type == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Invalid order type: " + typeStr);
                return;
            }

            // find the price
            String priceStr = request.getValue("PR");

            if ((priceStr == null || priceStr.length() == 0) && OrderEntryUtilities.isLimitType(type)) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Price not specified!");
                return;
            }

            double price = Double.NaN;

            if (OrderEntryUtilities.isLimitType(type)) {
                price = parsePrice(ins, priceStr);

                if (Double.isNaN(price)) {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Invalid price: " + priceStr);
                    return;
                }
            }

            // find the limit
            String limStr = request.getValue("LM");

            if ((limStr == null || limStr.length() == 0) && OrderEntryUtilities.isStopWithLimitType(type)) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Limit not specified!");
                return;
            }

            double lim = Double.NaN;

            if (OrderEntryUtilities.isStopWithLimitType(type)) {
                lim = parsePrice(ins, limStr);

                if (Double.isNaN(lim)) {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Invalid limit: " + limStr);
                    return;
                }
            }

            // find the lifetime & expiration date
            String lifetimeStr = request.getValue("LF");
            // The LF text is parsed the same way as when placing an order.
            TimeInForce duration = parseLifetime(lifetimeStr);
            Date expTime = parseExpirationDate(lifetimeStr);
            int minQty = parseMinQty(lifetimeStr);

            // Without a usable LF the original time in force is kept, and for GTD the original
            // good-till time is reused, so the expiry is not lost.
            if (duration == null) {
                duration = order.getDuration();
                if (duration == TimeInForce.GTD) {
                    expTime = new Date(order.getGoodTill());
                }
            }
            // This early OK is only provisional: every later path writes RES again, either as an
            // error or after the submit result is read.
            reply.setValue("RES", "OK");
            MultiLegOrder newCvsOrder = OrderEntryFactory.buildOrder(acc, side, qty, ins, price, type, lim);

            newCvsOrder.setOrigin(OrderOrigin.USER);
            // keep the already filled part: the new remaining quantity follows the total quantity change
            int adjustment = newCvsOrder.getCurrentLegQuantity() - order.getTotalQty();
            // Example: original total 10 with 4 remaining (6 filled) and a new QT of 12 gives an
            // adjustment of 2, so the working quantity becomes 4 + 2 = 6 and the 6 already filled
            // still count toward 12.
            newCvsOrder.setCurrentLegQuantity(order.getRemainingQty() + adjustment);
            // The ticket joins the new order with the original one, and the lifetime settings
            // below are applied to the ticket, not to newCvsOrder.
            MultiLegOrder cvsOrder = new ReplacementTicket(newCvsOrder, order);

            if (duration != null) {
                cvsOrder.setTimeInForce(duration);
            }

            if (expTime != null) {
                long l = expTime.getTime();
                cvsOrder.setExpireTime(l);
            }

            if (minQty > 0)
                cvsOrder.setSequence(minQty);

            // find the configuration status
            PreviewMode defConf = PreviewMode.CUSTOM;
            // Starts from CUSTOM like cancel, with the same CNF overrides and the same feature
            // gate override as placing.
            String confirm = request.getValue("CNF");
            String type2 = "WS";

            if (confirm != null) {
                if (confirm.equalsIgnoreCase("ON"))
                    defConf = PreviewMode.PREVIEW;

                if (confirm.equalsIgnoreCase("OFF")) {
                    defConf = PreviewMode.NO_GUI;
                    type2 = "WS-Algo";
                }
            }

            if(FeatureGate.isExtendedFeatureOn()) {
                defConf = PreviewMode.PREVIEW;
                type2 =  "WS";
            }

            // When automation is not blocked, CUSTOM becomes PREVIEW unless the Cancel/Replace
            // confirmation setting is on, and NO_GUI is refused with the entitlement message.
            // PREVIEW passes through unchanged.
            if (!ContingencyManager.getInstance().isAutomationBlocked(ins)) {
                if (defConf == PreviewMode.CUSTOM && !isConfirmCancelReplace()) {
                    defConf = PreviewMode.PREVIEW;
                } else {
                    if (defConf == PreviewMode.NO_GUI) {
                    	String message = Messages.getMessage("General", "Your current entitlements do not permit automated trading for this market.");
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", message);
                        return;
                    }
                }
            }

            OrderEvent orderEvent = new OrderEvent(acc.getDescriptor(), type2, "Requested via HTTP", "Web API");
            if (type2 != null && type2.toLowerCase().contains("algo")) {
                orderEvent.setAuto(true);
            }
            orderEvent.setOrderSource(OrderSource.WEB_SOCKET);

            Action2 action;
            // NO_GUI replaces by account, original order id and ticket; every other mode goes
            // through the mode-aware action with the original order and the ticket.
            if (defConf == PreviewMode.NO_GUI)
                action = OrderActionFactory.createAction(acc, order.getThisOrderId(), cvsOrder, orderEvent, null);
            else
                action = OrderActionFactory.createAction(defConf, order, cvsOrder, false, orderEvent);

            Object ret = OrderEntryAPI.getInstance().getSession().submit(action);

            if (ret != null && ret instanceof ObjectListView) {
                ObjectListView orderIdList = (ObjectListView) ret;
                Object orderId = orderIdList.first();

                // On success OD carries the id from getNewOrderIdStr, which can differ from the OD
                // sent in the request. The return keeps the generic cancel message below from
                // overwriting this result.
                if ((orderId != null) && (orderId instanceof OrderReplacedInfo)) {
                    OrderReplacedInfo replacedInfo = (OrderReplacedInfo) orderId;
                    String newOrderId = replacedInfo.getNewOrderIdStr();
                    if (newOrderId != null) {
                        reply.setValue("RES", "OK");
                        reply.setValue("OD", newOrderId);
                    } else {
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", replacedInfo.getMessage());
                    }
                    return;
                }
            }
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", "Order Replacement Canceled");

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "WS - replace order: " + request);
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
        }
    }


    public void registerOeEvents(WSData request, WSData reply) {
        logMessage("OE Register Request:", request);
        logRequest(request);
        fillRegisterOeEvents(request, reply);
        logMessage("OE Register Response:", reply);
        logRequest(reply);
    }


    private void fillRegisterOeEvents(WSData request, WSData reply) {
        try {
            // Subscribes the order event hub for this handler; the request is used only in the
            // error report text.
            orderEventHub.subscribe();

            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - register OE events: " + request);
        }
    }


    public void unregisterOeEvents(WSData request, WSData reply) {
        logMessage("OE Unregister Request:", request);
        logRequest(request);
        fillUnregisterOeEvents(request, reply);
        logMessage("OE Unregister Response:", reply);
        logRequest(reply);
    }


    private void fillUnregisterOeEvents(WSData request, WSData reply) {
        try {
            // Mirrors the subscribe call; no subscription check happens here, so the reply is OK
            // unless unsubscribe throws.
            orderEventHub.unsubscribe();

            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - unregister OE events: " + request);
        }
    }


    public void getAccountInfo(WSData request, WSData reply) {
        logMessage("Account Information Request:", request);
        logRequest(request);
        fillAccountInfo(request, reply);
        logMessage("Account Information Response:", reply);
        logRequest(reply);
    }


    /**
     * Validates PV, AC and CRR, asks order entry to refresh the account settings, waits briefly
     * for them, then writes each available account figure under its own short key, converted to
     * the requested currency.
     */
    private void fillAccountInfo(WSData request, WSData reply) {
        try {
            // find the provider
            String prvName = request.getValue("PV");
            // As in fillAccounts, the provider text is parsed before the null check, and a
            // provider that does not parse is also refused.
            FeedSource prv = OeDefaults.BuySellCodec.parseFeedSource(prvName);

            if (prvName == null || prvName.length() == 0 || prv == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Provider not specified!");
                return;
            }
            reply.setValue("PV", prvName);

            // find the account
            String accName = request.getValue("AC");
            if (accName == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Account not specified!");
                return;
            }
            reply.setValue("AC", accName);
            AccountDescription acc = findAccount(prvName, accName);

            if (acc == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown account: " + accName + "@" + prvName);
                return;
            }

            String currencyStr = request.getValue("CRR");

            // The USD start value never reaches the loop: a present CRR replaces it, and a missing
            // CRR fails the check that follows, so the currency is required.
            CurrencyCode currency = CurrencyCode.USD;
            if (!(currencyStr == null)){
                currency = CurrencyCode.findByCode(currencyStr);
            }
            if (currencyStr == null || currency == null){
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Currency is not valide.");
                return;
            }
            reply.setValue("CRR", currencyStr);

            // TE and RME are the account's trading and risk flags written as "true" or "false".
            reply.setValue("TE", acc.isTrading() + "");
            reply.setValue("RME", acc.isRisk() + "");

            TradingMode tm = TradingMode.LIVE;
            if (prv.equals(FeedSource.PTS))
                tm = TradingMode.PAPER;
            // peekInstance can return null, in which case the account is not added there but the
            // request goes on.
            AccountsManager am = AccountsManager.peekInstance();
            if (am != null) {
                am.addAccount(acc);
            }
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
            orderEntryAPI.updateAccountSettings(acc, tm);
            // The refresh is asked for first and the settings are then polled: after the initial
            // 10 ms sleep there are up to 500 sleeps of 1 ms, with a new fetch after each of the
            // first 499, so this thread can block for about half a second.
            Thread.sleep(10);
            AccountDataProvider dataProvider = orderEntryAPI.getAccountSettings(acc, tm);
            int i = 0;
            // wait a little for the account data to arrive
            while (dataProvider == null) {
                Thread.sleep(1);
                i++;
                if (i == 500)
                    break;
                dataProvider = orderEntryAPI.getAccountSettings(acc, tm);
            }

            // The list of fields to report comes from the provider; a null list or settings that
            // never arrived both give the "no data" error.
            ObjectListView<AccountField> fields = orderEntryAPI.getOrdersForExchange(prv);
            if ((dataProvider == null) || (fields == null)) {
                String message = "There is no data available for this account.";
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", message);
                return;
            }

            MessageView mv = acc.getDescriptor();
            for (AccountField field : fields) {
                // A null amount, one that CurrencyConverter returns as null, and one whose text is
                // "N/A" are all skipped, so their keys are left out of the reply rather than sent
                // empty.
                Money margin = dataProvider.getAmount(prv, field, true);

                if (margin != null) {
                    margin = CurrencyConverter.convert(mv, margin, currency);
                }
                if (margin == null)
                    continue;


                String marginStr = margin.toString();
                if (marginStr.equals("N/A")) {
                    continue;
                }
                // Each field is written under its fixed key; a field with no case here is read and
                // converted but never written.
                switch (field) {
                    case CURRENT_INITIAL_MARGIN:
                        reply.setValue("CIM", marginStr);
                        break;

                    case CURRENT_INITIAL_MARGIN_INCL_ORDERS:
                        reply.setValue("CIMO", marginStr);
                        break;

                    case UNFILLED_INITIAL_MARGIN:
                        reply.setValue("UIM", marginStr);
                        break;

                    case CURRENT_MAINTENANCE_MARGIN:
                        reply.setValue("CMM", marginStr);
                        break;

                    case CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS:
                        reply.setValue("CMMO", marginStr);
                        break;

                    case UNFILLED_MAINTENANCE_MARGIN:
                        reply.setValue("UMM", marginStr);
                        break;

                    case NET_OPTION_PREMIUM:
                        reply.setValue("NOP", marginStr);
                        break;

                    case LONG_OPTION_PREMIUM:
                        reply.setValue("LOP", marginStr);
                        break;

                    case SHORT_OPTION_PREMIUM:
                        reply.setValue("SOP", marginStr);
                        break;

                    case NET_OPTION_VALUE:
                        reply.setValue("NOV", marginStr);
                        break;

                    case LONG_OPTION_VALUE:
                        reply.setValue("LOV", marginStr);
                        break;

                    case SHORT_OPTION_VALUE:
                        reply.setValue("SOV", marginStr);
                        break;

                    case NET_LIQUIDATION_VALUE:
                        reply.setValue("NLV", marginStr);
                        break;

                    case NET_CASH_OPERATIONS:
                        reply.setValue("NCO", marginStr);
                        break;

                    case INTRADAY_COMMISSIONS_APPLIED:
                        reply.setValue("ICA", marginStr);
                        break;

                    case INTRADAY_FEES_APPLIED:
                        reply.setValue("IFA", marginStr);
                        break;

                    case MTM_TOTAL_OPEN_TRADE_EQUITY:
                        reply.setValue("MTOTE", marginStr);
                        break;

                    case MTM_TOTAL_ACCOUNT_EQUITY:
                        reply.setValue("MTAE", marginStr);
                        break;

                    case MTM_ENDING_BALANCE:
                        reply.setValue("MEB", marginStr);
                        break;

                    case SOD_TOTAL_OPEN_TRADE_EQUITY:
                        reply.setValue("STOTE", marginStr);
                        break;

                    case SOD_TOTAL_ACCOUNT_EQUITY:
                        reply.setValue("STAE", marginStr);
                        break;

                    case SOD_ENDING_BALANCE:
                        reply.setValue("SEB", marginStr);
                        break;

                    case PURCHASING_POWER:
                        reply.setValue("PP", marginStr);
                        break;

                    case GROSS_FUTURES_PROFIT_LOSS:
                        reply.setValue("GFPL", marginStr);
                        break;

                    case MARGIN_CREDIT:
                        reply.setValue("MC", marginStr);
                        break;

                    case TOTAL_MARGIN_REQS:
                        reply.setValue("TMR", marginStr);
                        break;

                    case SECURITIES_ON_DEPOSIT:
                        reply.setValue("SOD", marginStr);
                        break;

                    case EXCESS_FUNDS:
                        reply.setValue("EF", marginStr);
                        break;

                    case OAK_LIQUIDATION_VALUE_REALTIME:
                        reply.setValue("OLVR", marginStr);
                        break;

                    case OAK_MARGIN_EXCESS_SETTLE:
                        reply.setValue("OMES", marginStr);
                        break;

                    case OAK_WORKING_ORDER_MARGIN:
                        reply.setValue("OWOM", marginStr);
                        break;

                    case OAK_MARGIN_EXCESS_REALTIME:
                        reply.setValue("OMER", marginStr);
                        break;

                    case OAK_LONG_OPTION_VALUE_SETTLE:
                        reply.setValue("OLOVS", marginStr);
                        break;

                    case OAK_BALANCE_SETTLE:
                        reply.setValue("OBS", marginStr);
                        break;

                    case OAK_OPEN_TRADE_EQUITY_REALTIME:
                        reply.setValue("OOTER", marginStr);
                        break;

                    case OAK_LONG_OPTION_VALUE_REALTIME:
                        reply.setValue("OLOVR", marginStr);
                        break;

                    case OAK_SHORT_OPTION_VALUE_REALTIME:
                        reply.setValue("OSOVR", marginStr);
                        break;

                    case OAK_LIQUIDATION_VALUE_SETTLE:
                        reply.setValue("OLVS", marginStr);
                        break;

                    case OAK_BALANCE_REALTIME:
                        reply.setValue("OBR", marginStr);
                        break;

                    case OAK_SHORT_OPTION_VALUE_SETTLE:
                        reply.setValue("OSOVS", marginStr);
                        break;

                    case OAK_OPEN_TRADE_EQUITY_SETTLE:
                        reply.setValue("OOTES", marginStr);
                        break;
                }

            }
            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request Account Information: " + request);
        }

    }


//=============================================================================
//  Chart requests
//=============================================================================


    public void getIndicatorsList(WSData request, WSData reply) {
        // Chart and book handlers log only through WsLogger, not to the order entry log.
        logMessage("Indicators List Request:", request);
        fillIndicatorsList(request, reply);
        logMessage("Indicators List Response:", reply);
    }


    /**
     * Echoes RQT and RQI so the client can match the reply to its request, then describes each
     * Classic indicator by its type name and the valid range of every property.
     */
    private void fillIndicatorsList(WSData request, WSData reply) {
        try {
            reply.setValue("RQT", "indicators");
            reply.setValue("RQI", request.getValue("RQI"));

            PropertyManager pm = PropertyManager.getInstance();
            IndicatorRegistry ir = IndicatorRegistry.getInstance();
            WSData.Array indsList = reply.createArray("INDS");

            // The BiMap turns an indicator property's name into the short key used on the wire;
            // the same map is used when parsing chart requests, so the keys listed here are the
            // ones fillChartData expects.
            BiMap parNames = pm.getParameterCodes();

            // The list of names is used by index, and IND ids are 1-based positions in it: the
            // third name is reported as "IND3".
            ArrayList<String> indicatorsNames = Collections.list(ir.listNames("Classic", (byte) 0));
            for (int i = 0; i < indicatorsNames.size(); i++) {

                // A new indicator instance is built for every name just to read its properties;
                // none of them is attached to data.
                AbstractIndicator ind = ir.newIndicator(indicatorsNames.get(i));
                ObjectListView<Property> propList = ind.getProperties().getModel();
                WSData data = new WSData();

                data.setValue("IND", "IND" + (i + 1));
                data.setValue("NAME", ind.getTypeName());

                for (int k = 0; k < propList.size(); k++) {
                    Property prop = propList.get(k);
                    data.setValue(
                            (String) parNames.get(prop.getName()),
                            pm.describeRange(prop));
                }

                indsList.add(data);
            }

            reply.setValue("RES", "OK");

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request Indicators List: " + request);
        }
    }


    public void getChartData(WSData request, WSData reply) {
        logMessage("Chart Data Request:", request);
        fillChartData(request, reply, false);
        logMessage("Chart Data Response:", reply);
    }


    public void registerChart(WSData request, WSData reply) {
        logMessage("Register Chart Request:", request);
        fillChartData(request, reply, true);
        logMessage("Register Chart Response:", reply);
    }


    /**
     * Serves both getChartData and registerChart; isRegister sets RQT, decides whether the chart
     * is stored in the chart hub and its ID returned, and decides whether the chart is released at
     * the end. chartId stays -1 unless the chart is registered, which the cleanup code checks.
     */
    private void fillChartData(WSData request, WSData reply, boolean isRegister) {
        int chartId = -1;
        AbstractChart chart = null;

        try {
            if (isRegister) reply.setValue("RQT", "register_chart");
            else reply.setValue("RQT", "chart");

            reply.setValue("RQI", request.getValue("RQI"));

            // -------------- find the contract -----------------------------

            String insName = request.getValue("INS");

            if (insName == null || insName.isEmpty()) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Contract not specified!");
                return;
            }

            Contract contract = ContractFactory.getInstance().findContract(insName);
            if (contract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            // -------------- find the resolution ---------------------------

            String resolutionType = request.getValue("REST");
            if (resolutionType == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Resolution type not specified!");
                return;
            }

            // Only the exact text "intraday" enables the session date (SD) marking on bars; any
            // other resolution type just skips it.
            boolean isIntraday = resolutionType.equals("intraday");

            String resolutionRangeStr = request.getValue("RESR");
            if (resolutionRangeStr == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Resolution range not specified!");
                return;
            }

            // the range can be an empty string
            int resolutionRange = 1;
            // An empty RESR means a range of 1; text that is not an integer throws and ends in the
            // catch block.
            if (!resolutionRangeStr.isEmpty())
                resolutionRange = Integer.parseInt(resolutionRangeStr);

            // the limit can be an empty string
            LookbackLimit limit;
            String limitStr = request.getValue("LMT");
            // LMT chooses how the lookback is built: missing or empty uses buildPeriod(type,
            // range), 0 uses parsePeriod(type), a negative value is refused, and a positive value
            // n uses buildPeriodFixed(type, n). For example LMT "200" gives buildPeriodFixed(type,
            // 200).
            if (limitStr == null || limitStr.isEmpty()) {
                limit = ChartFactory.buildPeriod(resolutionType, resolutionRange);
                if (limit == null) {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Resolution doesn't exists!");
                    return;
                }

            } else {
                int limitVal = Integer.parseInt(limitStr);
                if (limitVal == 0) {
                    limit = ChartFactory.parsePeriod(resolutionType);
                } else if (limitVal < 0) {
                    reply.setValue("RES", "ERR");
                    reply.setValue("MSG", "Incorrect limit!");
                    return;
                } else {
                    limit = ChartFactory.buildPeriodFixed(resolutionType, limitVal);
                    if (limit == null) {
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", "Unknown limit!");
                        return;
                    }
                }
            }

            // ------------ create the chart ---------------------------------

            PropertyManager pm = PropertyManager.getInstance();
            BiMap parNames = pm.getParameterCodes();

            ChartDescriptor cd = new ChartDescriptor(insName, resolutionType, resolutionRange, limit);
            // The chart is built from a fresh data source and settings with no mode flags; a null
            // chart means no data is available for this description.
            chart = ChartFactory.getInstance().createChart(cd, new DataSource2(), ModeFlags.none(), new ChartSettings2());

            if (chart == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Chart not available!");
                return;
            }

            // Registration happens before the indicators are checked, which is why every later
            // error return both marks the chart done and removes it from the hub again.
            if (isRegister) {
                // keep the chart registered after this request
                chartId = this.chartHub.addChart(chart);
            }

            // ------------- create the indicators ----------------------------

            int i;
            IndicatorRegistry ir = IndicatorRegistry.getInstance();
            // Indicators are stored by the client's label, and labels keeps the order in which
            // they were requested, so the per-bar values below come out in request order.
            Hashtable inds = new NullSafeHashtable();
            ObjectList<String> labels = new ObjectList<String>();
            ObjectList<AbstractIndicator> outsList = new ObjectList<AbstractIndicator>();

            ArrayList<String> indicatorsNames = Collections.list(ir.listNames("Classic", (byte) 0));
            // INDS is optional; without it the reply has only the bar data and no INDS array.
            WSData.Array indsList = request.getArray("INDS");

            if (indsList != null) {

                WSData.Array responseArr = reply.createArray("INDS");

                for (i = 0; i < indsList.size(); i++) {
                    WSData data = indsList.dataAt(i);
                    String id = data.getValue("IND");
                    labels.add(id);

                    String name = data.getValue("NAME");

                    // Names must match the Classic list exactly; an unknown name ends the request
                    // after the chart is released and deregistered.
                    if (!indicatorsNames.contains(name)) {
                        reply.setValue("RES", "ERR");
                        reply.setValue("MSG", "Indicator " + name + " doesn't exists!");
                        chart.markDone();
                        if (chartId >= 0) chartHub.removeChart(chartId);
                        return;
                    }

                    AbstractIndicator ind = ir.newIndicator(name);
                    // Each indicator computes from this chart's bars and is also kept in outsList,
                    // which is passed to the chart hub on registration.
                    ind.setDataSet(chart);
                    outsList.add(ind);

                    // set the properties
                    ObjectListView<Property> props = ind.getProperties().getModel();
                    // Every property of the indicator needs a value in the request under its wire
                    // key; one missing value cancels the whole request, and present values are
                    // applied through PropertyManager.
                    for (int j = 0; j < props.size(); j++) {
                        Property prop = props.get(j);
                        if (prop != null) {
                            String key = (String) parNames.get(prop.getName());
                            String value = data.getValue(key);
                            if (value == null) {
                                reply.setValue("RES", "ERR");
                                reply.setValue("MSG", "Property " + key + " doesn't exists!");
                                chart.markDone();
                                if (chartId >= 0) chartHub.removeChart(chartId);
                                return;

                            } else {
                                // set property value
                                pm.setPropertyValue(prop, value);
                            }
                        }
                    }

                    // For indicators with more than one component, a COMP array naming each one as
                    // C1, C2 and so on is added to the request's own entry. Only hidden components
                    // carry a VALUE here, since the visible ones are reported per bar.
                    int compNumber = ind.getComponentCount();
                    if (compNumber > 1) {
                        WSData.Array comps = data.createArray("COMP");
                        for (int j = 0; j < compNumber; j++) {

                            WSData comp = new WSData();
                            comp.setValue("COMP", "C"+ (j + 1 ));
                            comp.setValue("NAME", ind.getComponentNameAt(j));
                            if(ind.isHiddenAt(j))
                                comp.setValue("VALUE", formatPrice(contract, ind.getComponentValue(j)));
                            comps.add(comp);
                        }
                    }

                    // The request's entry, now carrying COMP, is reused as the reply's entry, so
                    // the client gets back its own parameters along with the component list.
                    inds.put(id, ind);
                    responseArr.add(data);
                }

                // attach the indicators to the registered chart
                if (isRegister)
                    this.chartHub.setChartData(chart, outsList);
            }

            // ---------------- create the reply section --------------------

            WSData.Array bars = reply.createArray("ChartData");
            // The bars are read from the chart after the indicators are attached; a null list
            // gives "Chart unavailable!".
            ObjectList ar = (ObjectList) chart.getBars();

            if (ar == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Chart unavailable!");
                return;
            }

            // Starting at -1 makes the first intraday bar always carry SD; after that SD appears
            // only on bars whose status differs from the previous bar's.
            int status = -1;
            for (PriceBar cb : (Iterable<PriceBar>) ar) {

                WSData data = new WSData();

                data.setValue("TS", "" + cb.timestamp);
                data.setValue("NR", "" + cb.index);
                data.setValue("OP", formatPrice(contract, cb.first));
                data.setValue("LW", formatPrice(contract, cb.low));
                data.setValue("HG", formatPrice(contract, cb.high));
                data.setValue("LS", formatPrice(contract, cb.last));
                data.setValue("VL", "" + cb.volume);

                if (isIntraday) {
                    // fill the session start date if current cycle is different than previous cycle
                    int currentStatus = cb.status;

                    if (currentStatus != status) {
                        String date = ExtensionsOrderUtils.getSessionDate(cb);
                        if (date != null)
                            data.setValue("SD", date);
                        status = currentStatus;
                    }
                }

                // Keys per bar: one value under the label itself, or one per visible component as
                // label plus ".C" plus index. For example "IND2" with three components where C2 is
                // hidden gives "IND2.C1" and "IND2.C3".
                for (String label : labels) {
                    if (label != null) {
                        AbstractIndicator ind = (AbstractIndicator) inds.get(label);
                        int compNumber = ind.getComponentCount();
                        if (compNumber > 1) {
                            for (int j = 0; j < compNumber; j++) {
                                if(!ind.isHiddenAt(j)) {
                                    double val = ind.getValueByName(ind.getComponentNameAt(j), cb);
                                    data.setValue(label + ".C" + ( j + 1), formatPrice(contract, val));
                                }
                            }
                        } else
                            data.setValue(label,
                                    formatPrice(contract, ind.getValueByName(ind.getComponentNameAt(0), cb)));
                    }
                }

                bars.add(data);
            }

            reply.setValue("RES", "OK");
            if (isRegister) {
                // The id is looked up again through getChartIds rather than reusing chartId, and
                // is written as text.
                reply.setValue("ID", chartHub.getChartIds().get(chart) + ""); // chart reference
            }
            reply.setValue("INS", insName);
            reply.setValue("REST", resolutionType);
            reply.setValue("RESR", resolutionRangeStr);

            // release the chart
            if (!isRegister) chart.markDone();

        } catch (Throwable e) {
            // Besides the ERR reply, the catch releases any chart already built and removes it
            // from the hub if it was registered, so a failed request leaves nothing behind.
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request Chart Data: " + request);

            if (chart != null)
                chart.markDone();

            if (chartId >= 0)
                chartHub.removeChart(chartId);
        }
    }


    public void unregisterChart(WSData request, WSData reply) {
        logMessage("Indicators List Request:", request);
        fillUnregisterChart(request, reply);
        logMessage("Indicators List Response:", reply);
    }


    /**
     * Removes a registered chart by the numeric ID from a previous registerChart reply.
     */
    private void fillUnregisterChart(WSData request, WSData reply) {
        try {
            reply.setValue("RQT", "unregister_chart");
            reply.setValue("RQI", request.getValue("RQI"));

            String chartIdStr = request.getValue("ID");
            int chartId = -1;

            try {
                // A missing or non-numeric ID fails here, and the parse exception's message
                // becomes MSG without an error report.
                chartId = Integer.parseInt(chartIdStr);

            } catch (Throwable e) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", e.getMessage());
                return;
            }

            // remove the chart
            boolean result = chartHub.removeChart(chartId);

            // removeChart tells whether the id was registered; on success the ID text is echoed as
            // sent.
            if (result) {
                reply.setValue("RES", "OK");
                reply.setValue("ID", chartIdStr);

            } else {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Chart with this id doesn't exist!");
            }

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request Unregister Chart: " + request);
        }
    }


//=============================================================================
//  Book requests
//=============================================================================


    public void registerBook(WSData request, WSData reply) {
        logMessage("Register Book Request:", request);
        fillRegisterBook(request, reply);
        logMessage("Register Book Response:", reply);
    }


    /**
     * Validates INS and DT, registers a book through the book hub, and returns its current ask and
     * bid levels, limited by LVL.
     */
    private void fillRegisterBook(WSData request, WSData reply) {
        try {
            reply.setValue("RQT", "registerBook");
            reply.setValue("RQI", request.getValue("RQI"));

            // find the contract

            String insName = request.getValue("INS");

            if (insName == null || insName.isEmpty()) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Contract not specified!");
                return;
            }

            Contract contract = ContractFactory.getInstance().findContract(insName);

            if (contract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            int count;
            String lvl = request.getValue("LVL");

            try{
                // A missing or non-numeric LVL turns into -1, meaning all available levels.
                count = Integer.parseInt(lvl);
            } catch (Throwable e){
                count = -1;
            }

            String dataType = request.getValue("DT");
            // DT is decoded by SpreadTypeParser; null means the data type is unknown, and the text
            // is echoed in the error.
            BookMode mode = SpreadTypeParser.parseSpreadType(dataType);

            if (mode == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown dataType: " + dataType);
                return;
            }

            // register the book
            DomBook book = bookHub.register(contract, count, mode);

            // A null book from the hub means registration failed for this contract.
            if (book == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Can't register book for contract " + insName);
                return;
            }

            // fill the response

            int totalRows = book.getPositionCount();

            // Levels sent = all rows unless LVL is between 1 and the row count. With 10 rows: LVL
            // 5 gives 5, LVL 20 gives 10, LVL 0 gives 10, and no LVL gives 10.
            int lvlCount;
            if (count == -1){
                lvlCount = totalRows;
            }else{
                lvlCount = (count >= totalRows || count < 1) ? totalRows : count;

            }

            // asks
            WSData.Array asks = reply.createArray("ASKS");

            for (int i = 0; i < lvlCount; i++) {

                WSData data = new WSData();
                // Empty levels are skipped but PO keeps the level's 1-based index, so positions
                // can have gaps, for example 1, 3, 4 when level 2 has no volume.
                if (book.getVolume(i, false) == 0) continue;

                // Price and volume are written as plain Java number text, not through formatPrice
                // with the contract's price symbol.
                data.setValue("PR", book.getPrice(i, false) + "");
                data.setValue("PO", (i + 1) + "");
                data.setValue("PZ", book.getVolume(i, false) + "");

                asks.add(data);
            }

            // bids
            WSData.Array bids = reply.createArray("BIDS");

            // Bids use the same loop with the second argument set to true.
            for (int i = 0; i < lvlCount; i++) {

                WSData data = new WSData();
                if (book.getVolume(i, true) == 0) continue;

                data.setValue("PR", book.getPrice(i, true) + "");
                data.setValue("PO", (i + 1) + "");
                data.setValue("PZ", book.getVolume(i, true) + "");

                bids.add(data);
            }

            reply.setValue("RES", "OK");
            reply.setValue("INS", insName);

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request Register Book: " + request);
        }
    }


    public void unregisterBook(WSData request, WSData reply) {
        logMessage("Indicators List Request:", request);
        fillUnregisterBook(request, reply);
        logMessage("Indicators List Response:", reply);
    }


    /**
     * Removes the book registration for INS; no LVL or DT is needed.
     */
    private void fillUnregisterBook(WSData request, WSData reply) {
        try {
            reply.setValue("RQT", "unRegisterBook");
            reply.setValue("RQI", request.getValue("RQI"));

            // find the contract

            String insName = request.getValue("INS");

            if (insName == null || insName.isEmpty()) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Contract not specified!");
                return;
            }

            Contract contract = ContractFactory.getInstance().findContract(insName);

            if (contract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            // remove the book
            try {
                // Its own try block gives a fixed "Can't unRegister the Book" message and its own
                // error report, apart from the outer catch.
                bookHub.unregister(contract);
            } catch (Throwable t2) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Can't unRegister the Book");
                ErrorReporter.report(t2, getClass(), "WSBookManager - UnRegister Book for contract " + insName);
                return;
            }

            reply.setValue("RES", "OK");
            reply.setValue("INS", insName);

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request UnRegister Book: " + request);
        }
    }


    public void snapshotBook(WSData request, WSData reply) {
        logMessage("Indicators List Request:", request);
        fillSnapshotBook(request, reply);
        logMessage("Indicators List Response:", reply);
    }


    /**
     * Same checks and reply shape as fillRegisterBook, but it asks the hub for a snapshot instead
     * of a registration, so the reply gets RQT "snapshotBook".
     */
    private void fillSnapshotBook(WSData request, WSData reply) {
        try {
            reply.setValue("RQT", "snapshotBook");
            reply.setValue("RQI", request.getValue("RQI"));

            // find the contract

            String insName = request.getValue("INS");

            if (insName == null || insName.isEmpty()) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Contract not specified!");
                return;
            }

            Contract contract = ContractFactory.getInstance().findContract(insName);

            if (contract == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown contract: " + insName);
                return;
            }

            int count;
            String lvl = request.getValue("LVL");
            try{
                count = Integer.parseInt(lvl);
            } catch (Throwable e){
                count = -1;
            }

            String dataType = request.getValue("DT");
            BookMode mode = SpreadTypeParser.parseSpreadType(dataType);

            if (mode == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Unknown dataType: " + dataType);
                return;
            }

            // create the snapshot
            DomBook book = bookHub.snapshot(contract, count, mode);

            if (book == null) {
                reply.setValue("RES", "ERR");
                reply.setValue("MSG", "Can't snapshot book for contract " + insName);
                return;
            }

            // fill the response
            int totalRows = book.getPositionCount();
            int lvlCount;
            if (count == -1){
                lvlCount = totalRows;
            }else{
                // Same level rule as registration: counts outside 1 to totalRows - 1 send every
                // row.
                lvlCount = (count >= totalRows || count < 1) ? totalRows : count;

            }

            // asks
            WSData.Array asks = reply.createArray("ASKS");

            for (int i = 0; i < lvlCount; i++) {

                WSData data = new WSData();
                if (book.getVolume(i, false) == 0) continue;

                data.setValue("PR", book.getPrice(i, false) + "");
                data.setValue("PO", (i + 1) + "");
                data.setValue("PZ", book.getVolume(i, false) + "");

                asks.add(data);
            }

            // bids
            WSData.Array bids = reply.createArray("BIDS");

            for (int i = 0; i < lvlCount; i++) {

                WSData data = new WSData();
                if (book.getVolume(i, true) == 0) continue;

                data.setValue("PR", book.getPrice(i, true) + "");
                data.setValue("PO", (i + 1) + "");
                data.setValue("PZ", book.getVolume(i, true) + "");

                bids.add(data);
            }

            reply.setValue("RES", "OK");
            reply.setValue("INS", insName);

        } catch (Throwable e) {
            reply.setValue("RES", "ERR");
            reply.setValue("MSG", e.getMessage());
            ErrorReporter.report(e, getClass(), "WS - request Snapshot Book: " + request);
        }
    }


//=============================================================================
//  Helper methods
//=============================================================================


    private String orderStatusText(OrderStatus status) {
        // Status, type and order type text all go through OeDefaults.BuySellCodec, so the reply
        // uses the same codes that parseOrderType accepts.
        return OeDefaults.BuySellCodec.describeStatus(status);
    }


    private String orderTypeText(OrderType type) {
        return OeDefaults.BuySellCodec.describeType(type);
    }


    private OrderType parseOrderType(String type) {
        return OeDefaults.BuySellCodec.parseOrderType(type);
    }


    /**
     * NaN and a null contract both give an empty string, so missing indicator values or prices
     * appear as empty fields rather than as "NaN".
     */
    private String formatPrice(Contract contract, double price) {
        if (!Double.isNaN(price) && contract != null) {
            return PriceCodec.formatValue(contract.getPriceSymbol(), price);
        }
        return "";
    }


    /**
     * Only DAY, GTC and GTD give text; any other duration, FAK or FOK included, yields an empty
     * string. GTD adds the expiry as MM/dd/yyyy inside parentheses, the same form
     * parseExpirationDate reads.
     */
    private String formatLifetime(TimeInForce duration, long expTime) {
        if (duration == null)
            return "";
        String result = "";

        if (duration == TimeInForce.DAY) {
            result = "DAY";
        } else if (duration == TimeInForce.GTC) {
            result = "GTC";
        } else if (duration == TimeInForce.GTD) {
            result = "GTD(" + new SimpleDateFormat("MM/dd/yyyy").format(new Date(expTime)) + ")";
        }

        return result;
    }


    private double parsePrice(Contract contract, String priceStr) {
        // Uses the contract's price symbol, so the accepted text depends on the instrument;
        // callers treat a NaN result as invalid.
        return PriceCodec.parseValue(contract.getPriceSymbol(), priceStr);
    }


    /**
     * Trims and upper-cases first, so "day" and " gtc " are accepted. DAY, GTC and FOK must match
     * exactly, while GTD( and FAK( also need a closing parenthesis. Anything else, such as
     * "FOK(3)", gives null.
     */
    private TimeInForce parseLifetime(String lifetimeStr) {

        TimeInForce result = null;
        try {
            if ((lifetimeStr != null) && (lifetimeStr.length() > 0)) {
                String lifetime = lifetimeStr.trim().toUpperCase();
                if (lifetime.equals("DAY")) {
                    result = TimeInForce.DAY;
                } else if (lifetime.equals("GTC")) {
                    result = TimeInForce.GTC;
                } else if (lifetime.startsWith("GTD(")) {
                    if (lifetime.endsWith(")")) {
                        result = TimeInForce.GTD;
                    }
                } else if (lifetime.startsWith("FAK(")) {
                    if (lifetime.endsWith(")")) {
                        result = TimeInForce.FAK;
                    }
                } else if (lifetime.equals("FOK")) {
                    result = TimeInForce.FOK;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "WS - parse lifetime");
        }

        return result;

    }


    /**
     * Reads "GTD(m/d/y)" into midnight of that day on the server calendar; other lifetimes give
     * null. Time fields are zeroed before the date is set, and the calendar is handed back through
     * setServerCalendar at the end.
     */
    private Date parseExpirationDate(String lifetimeStr) {

        Date result = null;
        CalendarClock calendar = CalendarClock.getServerCalendar();
        try {
            if ((lifetimeStr != null) && (lifetimeStr.length() > 0)) {
                String lifetime = lifetimeStr.trim().toUpperCase();

                // date
                if (lifetime.startsWith("GTD(") && lifetime.endsWith(")")) {
                    lifetime = lifetime.substring(4, lifetime.length() - 1).trim();

                    int pos = lifetime.indexOf('/');

                    if (pos > 0) {
                        int pos2 = lifetime.indexOf('/', pos + 1);

                        if (pos2 > 0) {
                            int month, day, year;
                            int i = 0;
                            while ((lifetime.charAt(i) == '0') && (i < lifetime.length())) i++;
                            month = Integer.parseInt(lifetime.substring(i, pos));

                            i = pos + 1;
                            while ((lifetime.charAt(i) == '0') && (i < lifetime.length())) i++;
                            day = Integer.parseInt(lifetime.substring(i, pos2));

                            i = pos2 + 1;
                            while ((lifetime.charAt(i) == '0') && (i < lifetime.length())) i++;
                            year = Integer.parseInt(lifetime.substring(i));

                            // correction for two digit year integer format
                            if (year < 100) {
                                // A year below 100 has 2000 added, so a two-digit year is taken as
                                // one in the 2000s.
                                year += 2000;
                            }

                            calendar.setField(Calendar.MILLISECOND, 0);
                            calendar.setField(Calendar.SECOND, 00);
                            calendar.setField(Calendar.MINUTE, 00);
                            calendar.setField(Calendar.HOUR_OF_DAY, 00);
                            // setDate takes a zero-based month, the Calendar convention, hence
                            // month - 1.
                            calendar.setDate(year, month - 1, day);
                        }

                    }
                    long l = calendar.getTimeInMillis();
                    result = new Date(l);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "WS - parse the expiration date");
        }

        CalendarClock.setServerCalendar(calendar);
        return result;
    }


    /**
     * Returns the first account whose description equals accName exactly and whose provider name
     * equals prv ignoring case. Null is returned when nothing matches or the lookup throws, and
     * callers treat both as an unknown account.
     */
    private AccountDescription findAccount(String prv, String accName) {
        AccountDescription result = null;
        try {
            OrderEntryAPI oe = OrderEntryAPI.getInstance();
            // Starts from the controller's current trading mode. When the provider parses to a
            // mode that differs, a message is shown in the workspace frame and the search uses the
            // provider's mode, with PTS meaning paper trading.
            TradingMode tm = OrderEntryController.getInstance().getTradingMode();

            FeedSource prv2 = OeDefaults.BuySellCodec.parseFeedSource(prv);
            if (prv2 != null){
                TradingMode tm2 = TradingMode.LIVE;
                if (prv2.equals(FeedSource.PTS))
                    tm2 = TradingMode.PAPER;
                if (!tm.equals(tm2)){
                    CVSApplication.getInstance().getWorkspacesFrame().showMessage("Toggle on/off the paper trading (simulated trading)");
                    tm = tm2;
                }
            }

            for (AccountDescription account : (Iterable<AccountDescription>) oe.getCurrentOrders(tm)) {
                MessageView mv = account.getDescriptor();
                if (mv.getDescription().equals(accName) && (mv.getAccount().name()).equalsIgnoreCase(prv)) {
                    result = account;
                    break;
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "WS - find account for " + accName + "@" + prv);
        }

        return result;
    }


    /**
     * Maps the text of the Place Order setting: "Enter the order immediately" gives NO_PREVIEW,
     * "Show the Order Ticket" gives ORDER_TICKET, and any other text or a failed read gives
     * PREVIEW.
     */
    private PreviewMode getOeConfType() {
        PreviewMode conf = PreviewMode.PREVIEW;
        String mode = null;
        try {

            mode = (String) OrderEntrySettings.getInstance().getSettings().getProperty("Place Order").getValue();

            if (mode.equals("Enter the order immediately"))
                conf = PreviewMode.NO_PREVIEW;

            else if (mode.equals("Show the Order Ticket"))
                conf = PreviewMode.ORDER_TICKET;

            else
                conf = PreviewMode.PREVIEW;

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "getOEPropertiesConfType");
        }
        return conf;
    }


    /**
     * Reads the Cancel/Replace confirmation flag as a Boolean; if the property is missing or not a
     * Boolean the error is reported and false is returned, so fillReplaceOrder then raises CUSTOM
     * to PREVIEW when automation is not blocked.
     */
    private boolean isConfirmCancelReplace() {
        boolean confirm = false;

        try {
            confirm = (Boolean) OrderEntrySettings.getInstance().getSettings().getProperty("Show confirmation for Cancel/Replace").getValue();

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "getOEPropertiesConfCLX");
        }

        return confirm;
    }
}
