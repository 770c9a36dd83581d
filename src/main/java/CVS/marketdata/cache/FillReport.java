/*
 * Turns a FIX execution report into a TT fill record by reading its tags in the constructor and
 * storing them through the FilledOrder setters. The account, symbol, contract, side, quantities,
 * order type, last price and transact time are read in turn. The last step joins several of these
 * values with underscores into a key and stores it with setOrderId.
 */
package CVS.marketdata.cache;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.OrderType;
import CVS.fix.codes.Side;
import CVS.contract.Contract;
import CVS.r.order.AccountSettings;
import CVS.order.ExecutionStatus;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.quotes.ServerTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class FillReport extends FilledOrder {

    /** Construct a fill report with the specified data.
     */
    public FillReport(AccountSettings feed, FixResponse t) {
        String acct = t.getString(FixTag.TAG_ACCOUNT);
        // The fourth argument is the first three characters of the account tag, so an account
        // shorter than three characters makes substring throw.
        AccountDescription a = new AccountDescription(acct, null, null, acct.substring(0, 3), null);
        a.setSettings(feed);
        setAccount(a);
        setStatus(ExecutionStatus.NEW);
        String symbol = t.getString(FixTag.TAG_SYMBOL);
        setVenue(symbol);
        Contract c = TTSecurityUtils.parseContract(t);
        setPrice(c);
        String orderId = t.getString(FixTag.TAG_ORDER_ID);
        setAccountName(orderId);
        venue2 = t.getString(FixTag.TAG_EXEC_ID);
        setOwnerId(t.hasTag(FixTag.TAG_SECONDARY_ORDER_ID) ? t.getString(FixTag.TAG_SECONDARY_ORDER_ID) : "");
        setSide(Side.toFixSide(t.getString(FixTag.TAG_SIDE)));
        setLastQuantity(t.getInt(FixTag.TAG_LAST_SHARES));
        setOrderQuantity(t.getInt(FixTag.TAG_ORDER_QTY));
        try {
            int orderQty = t.getInt(FixTag.TAG_ORDER_QTY);
            int lastShares = t.getInt(FixTag.TAG_LAST_SHARES);
            int cumQty = t.getInt(FixTag.TAG_CUM_QTY);
            // For an order quantity of 10, a cumulative quantity of 4 and last shares of 2 this
            // stores 8; a missing or unreadable tag is reported and leaves the value unset.
            setFilledQuantity(orderQty - cumQty + lastShares);
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
        if (t.hasTag(FixTag.TAG_ORD_TYPE)) {
            setRouting(OrderType.toFixType(t.getString(FixTag.TAG_ORD_TYPE)));
        }
        setStatus(TradeType.ELECTRONIC);
        double lastPx = t.getDouble(FixTag.TAG_LAST_PX);
        // The conversion parameter stays "1" when no symbol record is found; otherwise futures use
        // the record's futures parameter and every other security type uses its options parameter.
        String denominator = "1";
        String secType = t.getString(FixTag.TAG_SECURITY_TYPE);
        TtSymbolRecord sp = OrderEntryConfig.lookupTtSymbol(symbol, secType.equals("FUT"));
        if (sp != null) {
            if (secType.equals("FUT")) {
                denominator = sp.futuresConversionParam;
            } else {
                denominator = sp.optionsConversionParam;
            }
        }
        setQuantity(TTSecurityUtils.scalePrice(lastPx, denominator));
        String tx = t.getString(FixTag.TAG_TRANSACT_TIME);
        if (tx != null) {
            try {
                Timestamp2 ts = new Timestamp2(c);
                long off = ServerTime.getInstance().getZoneOffset();
                // The transact time is shifted back by the server zone offset; a parse failure is
                // printed and the timestamp stays unset.
                ts.setMillis(FixDateParser.parse(tx).getTime() - off);
                setTimestamp(ts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The pooled builder is recycled after use; a null exec id, order id or name becomes an
        // empty string, and the raw symbol stands in for the name when no contract was parsed.
        StringBuilder key = StringBuilderPool.borrow();
        key.append((venue2 == null) ? ""  : venue2);
        key.append("_");
        key.append((orderId == null) ? "" : orderId);
        key.append("_");
        String name = (c == null) ? symbol : c.getName();
        key.append((name == null) ? "" : name);
        key.append("_");
        key.append(getAccount());
        key.append("_");
        key.append(getQuantity());
        key.append("_");
        if (a != null) {
            key.append(a.getId());
            key.append("_");
        }
        key.append(FeedSource.TT);
        setOrderId(key.toString());
        StringBuilderPool.recycle(key);
    }
}
