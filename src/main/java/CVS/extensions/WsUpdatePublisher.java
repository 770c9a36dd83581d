/*
 * Turns quote, account, connection, order, position, chart and order book events into flat WSData
 * key/value messages and hands each to a WsDataSink. Every handler follows one pattern: build a
 * fresh WSData, set an "UPD" key naming the update kind plus its fields, and pass it to the sink
 * if one is still set; account, order-entry connection, order, position and fill messages are also
 * written to WsOrderEntryLogger under this publisher's label. Any Throwable is reported with the
 * partly built message, and the message is released after the try block on both paths, so a sink
 * sees it only during its onWsData call.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.PriceBar;
import CVS.chart.TimestampedData;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.dom.connection.OrderLinkType;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.quotes.DomBook;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import ws.bridge.WSData;

class WsUpdatePublisher extends LifecycleObject
    implements DataListener, QuoteListener, StatusCallback, UpdateCallback,
        ChartUpdateListener
{
    /**
     * Cleared by release; every handler checks it for null, so events after release still build
     * (and may log) their message but send nothing.
     */
    private WsDataSink sink;
    /**
     * Tag placed in front of each entry written by logData.
     */
    private String label;

    public WsUpdatePublisher(String label, WsDataSink sink) {
        this.label = label;
        this.sink = sink;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        sink = null;
        super.release();
    }

    /**
     * Only the account, order-entry connection, order, position and fill handlers call this;
     * quote, server status, chart and book messages are sent without logging.
     */
    private void logData(WSData wsd) {
        WsOrderEntryLogger.log(label, wsd);
    }

    @Override
    public void onQuote(QuoteModel q, ObjectListView fields) {
        WSData data = new WSData();
        try {
            data.setValue("UPD", "Quote");
            data.setValue("INS", q.getUnderlying().getName());
            data.setValue("INF", q.isTrading() ? "T" : "S");

            // Counts field codes that match no branch; the message is sent only if at least one
            // code matched. For two fields where only the first matches, such as bd, skipped is 1
            // of 2 and BD and BZ are sent; an empty field list gives 0 of 0 and nothing is sent,
            // even though UPD, INS and INF were set.
            int skippedFields = 0;
            for (int i = 0; i < fields.size(); i++) {
                String field = (String) fields.get(i);
                if (field == "ak")
                {
                    // Price fields carry a paired size key: AK with AZ, BD with BZ, and ls maps to
                    // TR with TZ.
                    data.setValue("AK", q.getText("ak"));
                    data.setValue("AZ", q.getSizeText("aksz"));
                }
                else if (field == "bd")
                {
                    data.setValue("BD", q.getText("bd"));
                    data.setValue("BZ", q.getSizeText("bdsz"));
                }
                else if (field == "ls")
                {
                    data.setValue("TR", q.getText("ls"));
                    data.setValue("TZ", q.getSizeText("lssz"));
                }
                else if (field == "ts")
                {
                    data.setValue("TS", q.getFormattedTimestamp("ts"));
                }
                else if (field == "hg")
                {
                    data.setValue("HG", q.getText("hg"));
                }
                else if (field == "lw")
                {
                    data.setValue("LW", q.getText("lw"));
                }
                else if (field == "op")
                {
                    data.setValue("OP", q.getText("op"));
                }
                else if (field == "cl")
                {
                    data.setValue("CL", q.getText("cl"));
                }
                else if (field == "st")
                {
                    data.setValue("ST", q.getText("st"));
                }
                else if (field == "ps")
                {
                    data.setValue("PS", q.getText("ps"));
                }
                else if (field == "oi")
                {
                    data.setValue("OI", q.getSizeText("oi"));
                }
                else if (field == "vl")
                {
                    data.setValue("VL", q.getSizeText("vl"));
                }
                else
                {
                    skippedFields++;
                }
            }

            if (skippedFields != fields.size()) // skip unsupported fields
            {
                if (sink != null)
                {
                    sink.onWsData(data);
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - quote updated: " + data);
        }
        data.release();
    }

    @Override
    public void onChange() {
        WSData data = new WSData();
        try {
            // The message holds only the UPD key, signalling a change without details.
            data.setValue("UPD", "Accounts");

            if (sink != null) {
                sink.onWsData(data);
            }
            logData(data);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - accounts updated: " + data);
        }
        data.release();
    }

    @Override
    public void onStatusChanged(String connectionId, String status) {
        // Unlike the order-entry handlers, this status message goes to the sink but is not written
        // to the order entry log.
        WSData data = new WSData();
        try {
            data.setValue("UPD", "SRV Connection Status");
            data.setValue("CID", connectionId);
            data.setValue("INF", status);

            if (sink != null) {
                sink.onWsData(data);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - SRV connection status is changed " + data);
        }
        data.release();
    }

    @Override
    public void onOeConnectionStatus(AccountDescriptor ad) {
        WSData data = new WSData();
        try {
            // CID is built as username@host:port from the account settings, and INF is the string
            // form of the descriptor kind.
            String cid = ad.getSettings().getString(AccountSettings.usernameKey) + "@" +
                    ad.getSettings().getString(AccountSettings.hostKey) + ":" +
                    ad.getSettings().getString(AccountSettings.portKey);
            String conStatus = ad.getKind().toString();

            data.setValue("UPD", "OE Connection Status");
            data.setValue("CID", cid);
            data.setValue("INF", conStatus);

            if (sink != null) {
                sink.onWsData(data);
            }
            logData(data);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - OE connection status is changed " + data);
        }
        data.release();
    }

    @Override
    public void onOrderUpdated(AccountDescription ad, CVSOrder order) {
        WSData data = new WSData();
        try {
            data.setValue("UPD", "Order");
            data.setValue("PV", ad.getProvider().name());
            data.setValue("AC", ad.getId());
            data.setValue("OD", order.getThisOrderId());
            // Status and order type are both formatted through OeDefaults.BuySellCodec; side
            // becomes B or S.
            data.setValue("ST", statusName(order.getState()));
            data.setValue("SD", (order.getBuySell() == Side.BUY) ? "B" : "S");
            // Quantities are written through ExtensionsOrderUtils.setScaledValue, which receives
            // the order's contract along with the key and raw quantity.
            ExtensionsOrderUtils.setScaledValue(data, order.getContract(), "QT", order.getTotalQty());
            ExtensionsOrderUtils.setScaledValue(data, order.getContract(), "FQ", order.getFilledQty());
            data.setValue("INS", order.getContract().getName());
            data.setValue("TP", typeName(order.getExchange()));
            data.setValue("EB", order.getTag(OrderLinkType.ENTERED_BY));
            // PR is added only for limit order types and LM only for stop-with-limit types, each
            // formatted with the contract's price symbol.
            if (OrderEntryUtilities.isLimitType(order.getExchange())) {
                data.setValue("PR", formatPrice(order.getContract(), order.getPrice()));
            }
            if (OrderEntryUtilities.isStopWithLimitType(order.getExchange())) {
                data.setValue("LM", formatPrice(order.getContract(), order.getStopPrice()));
            }
            data.setValue("XID", order.getClientOrderId());
            data.setValue("ODC", order.getTag(OrderLinkType.CHAIN_ID));
            // AVP appears only once something has filled and the trail amount is a number,
            // formatted with a blank price symbol.
            if (order.getFilledQty() > 0 && !Double.isNaN(order.getTrailAmount())) {
                data.setValue("AVP", PriceCodec.formatValue(' ', order.getTrailAmount()));
            }
            if (sink != null) {
                sink.onWsData(data);
            }
            logData(data);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - orders updated: " + data);
        }
        data.release();
    }

    @Override
    public void onPositionOrFill(AccountDescription ad, OrderEntry pos) {
        WSData data = new WSData();
        try {
            // Fills and positions share one message shape but differ in UPD and in their id key:
            // FD for fills, PD for positions; fills also carry OD and EB. Side here is L or S
            // rather than B or S.
            if (pos.getOrderKind() == OrderKind.FILL) {
                data.setValue("UPD", "Fill");
                data.setValue("FD", pos.getOrderId());
                data.setValue("OD", pos.getAccountName());
                data.setValue("EB", pos.getOrderTag());
            }
            else {
                data.setValue("UPD", "Position");
                data.setValue("PD", pos.getOrderId());
            }
            data.setValue("SD", (pos.getSide() == Side.BUY) ? "L" : "S");
            // The value of pos.getPrice() serves as the contract argument for scaling, for INS and
            // for PR formatting.
            ExtensionsOrderUtils.setScaledValue(data, pos.getPrice(), "QT", pos.getOrderQuantity());
            data.setValue("INS", pos.getPrice().getName());
            data.setValue("PR", formatPrice(pos.getPrice(), pos.getQuantity()));

            if (sink != null) {
                sink.onWsData(data);
            }
            logData(data);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - position added: " + data);
        }
        data.release();
    }

    /**
     * Position removals produce no message.
     */
    @Override
    public void onPositionRemoved(AccountDescription ad, OrderEntry pos) {
    }

    @Override
    public void onAccountLoaded(AccountDescription ad) {
        WSData data = new WSData();
        try {
            data.setValue("UPD", "Account");
            data.setValue("PV", ad.getProvider().name());
            data.setValue("AC", ad.getId());

            if (sink != null) {
                sink.onWsData(data);
            }
            logData(data);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - account loaded: " + data);
        }
        data.release();
    }

    // ChartUpdateListener

    @Override
    public void onChartUpdate(PriceBar cd, Integer id, ObjectList indicators, AbstractChart chart) {
        WSData data = new WSData();
        try {
            // default price symbol unless the chart provides one
            char priceSymbol = ' ';
            if (chart != null) {
                // The char returned by chart.restart() becomes the price symbol for every
                // formatted value in this message, indicator values included.
                priceSymbol = chart.restart();
            }
            data.setValue("UPD", "Chart");
            data.setValue("ID", id + "");
            data.setValue("TS", cd.openInterest + "");
            data.setValue("NR", cd.index + "");
            data.setValue("OP", formatValue(priceSymbol, cd.first));
            data.setValue("LW", formatValue(priceSymbol, cd.low));
            data.setValue("HG", formatValue(priceSymbol, cd.high));
            data.setValue("LS", formatValue(priceSymbol, cd.last));
            data.setValue("VL", cd.timestamp + "");

            // UPDTS is added only for TimestampedData bars whose timestamp3 is positive.
            if (cd instanceof TimestampedData) {
                TimestampedData tsd = (TimestampedData) cd;
                if (tsd.timestamp3 > 0L) {
                    data.setValue("UPDTS", tsd.timestamp3 + "");
                }
            }

            // add IND* data
            if (indicators != null) {
                // Indicators are numbered from 1 in list order. One with more than one component
                // writes IND<n>.C<k> for each visible component, k counted from 1 including hidden
                // ones, so hiding the second of three in indicator 2 gives IND2.C1 and IND2.C3;
                // any other writes a single IND<n> from component 0. The number advances for every
                // indicator, even one whose components are all hidden.
                int nIndicator = 1;
                for (AbstractIndicator ind : (Iterable<AbstractIndicator>) indicators) {
                    int ncomp = ind.getComponentCount();
                    if (ncomp > 1)
                    {
                        for(int i = 0; i < ncomp; i++)
                        {
                            if(ind.isHiddenAt(i))
                                continue;

                            double value = ind.getValueByName(ind.getComponentNameAt(i), cd);
                            data.setValue("IND" + nIndicator + ".C" + (i + 1), formatValue(priceSymbol, value));
                        }
                    }
                    else
                    {
                        double value = ind.getValueByName(ind.getComponentNameAt(0), cd);
                        data.setValue("IND" + nIndicator, formatValue(priceSymbol, value));
                    }
                    nIndicator++;
                }
            }

            if (sink != null) {
                sink.onWsData(data);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - chart point updated " + data);
        }
        data.release();
    }

    @Override
    public void onValueUpdate(DomBook book, int counter) {
        WSData data = new WSData();
        try {
            data.setValue("UPD", "Book");
            data.setValue("INS", book.getContract().getName());
            int cnt = book.getPositionCount();
            // Depth is how many levels per side are examined: -1, 0, negatives and any counter at
            // or above the position count all mean the full count. With 10 positions, counter 4
            // gives 4 levels and counter 15 gives 10.
            int depth = counter;
            if (counter == -1) {
                depth = cnt;
            }
            else if ((depth >= cnt) || (depth < 1)) {
                depth = cnt;
            }

            // Each side lists only levels whose isUpdated flag is set for that side, with PO the
            // 1-based level, so an update on the third ask level alone yields one ASKS entry with
            // PO 3; false selects asks and true bids.
            WSData.Array asks = data.createArray("ASKS");
            for (int i = 0; i < depth; i++) // asks
            {
                if (book.isUpdated(i, false)) // asks
                {
                    WSData ask = new WSData();
                    ask.setValue("PR", "" + book.getPrice(i, false)); // asks
                    ask.setValue("PO", "" + (i + 1));
                    ask.setValue("PZ", "" + book.getVolume(i, false)); // asks
                    asks.add(ask);
                }
            }

            WSData.Array bids = data.createArray("BIDS");
            for (int i = 0; i < depth; i++) // bids
            {
                if (book.isUpdated(i, true)) // bids
                {
                    WSData bid = new WSData();
                    bid.setValue("PR", "" + book.getPrice(i, true)); // bids
                    bid.setValue("PO", "" + (i + 1));
                    bid.setValue("PZ", "" + book.getVolume(i, true)); // bids
                    bids.add(bid);
                }
            }

            if (sink != null) {
                sink.onWsData(data);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "WS - book updated " + data);
        }
        data.release();
    }

    private String statusName(OrderStatus status) {
        return OeDefaults.BuySellCodec.format(status);
    }

    private String typeName(OrderType type) {
        return OeDefaults.BuySellCodec.format(type);
    }

    private String formatPrice(Contract symbol, double price) {
        // A NaN price or missing contract yields an empty string, so the key is still set but
        // blank.
        if (Double.isNaN(price) || (symbol == null)) {
            return "";
        }
        return PriceCodec.formatValue((symbol).getPriceSymbol(), price);
    }

    private String formatValue(char sym, double d)
    {
        return PriceCodec.formatValue(sym, d);
    }

}
