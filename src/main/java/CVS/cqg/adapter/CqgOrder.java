/*
 * Builds a position record from a FIX response. Account, deliver-to sub id, side, quantities,
 * timestamp and the open/close flag are read from tags, and the CQG symbol is parsed into a
 * contract. The average price is converted with a factor chosen by contract kind. The order id
 * first taken from TAG_ORDER_ID is replaced at the end by a composite key of message sequence
 * number, symbol, type code, quantity, account id and feed source. That key reads getTypeCode and
 * getQuantity, so it must stay after setTypeCode and setQuantity.
 */
package CVS.cqg.adapter;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.r.order.AccountSettings;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.FeedSource;
import CVS.order.TradeType;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.OpenOrder;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.OpenClose;
import CVS.fix.codes.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class CqgOrder extends OpenOrder {
    /** CQG symbol text of the position. */
    private String symbol;
    /** Deliver-to sub id, null when the response has none. */
    private String deliverToSubId;

    public CqgOrder(AccountSettings accountSettings, FixResponse r) {
        super();
        String s = "";
        String symbol;
        AccountDescription acc;
        // Account Info
        {
            String account = r.getString(FixTag.TAG_ACCOUNT);
            String accountNumber = r.getString(FixTag.TAG_SALES_SERIES_NUMBER);
            acc = new AccountDescription(account, null, accountNumber, null, null);
            acc.setSettings(accountSettings);
            setAccount(acc);
        }

        // This value is overwritten by the composite key at the end of the constructor.
        s = r.getString(FixTag.TAG_ORDER_ID);
        setOrderId(s);

        // Deliver-to sub id (may be null)
        s = r.getString(FixTag.TAG_DELIVER_TO_SUB_ID);
        if (s != null)
            setDeliverToSubId(s);

        {   // Quantity & Contract
            symbol = r.getString(FixTag.TAG_SYMBOL);
            setSymbol(symbol);
            CQGLongSymbol sym = CqgUtils.parseCqgSymbol(symbol);

            // Both factors default to "1" and keep that value when the symbol does not parse or
            // has no entry.
            String futureFactory = "1", optionFactory = "1";
            Contract contract = null;
            if (sym != null) {
                contract = sym.getCVSContract();
                if (sym.entry != null) {
                    futureFactory = sym.entry.quantity;
                    optionFactory = sym.entry.price;
                }
            }
            setPrice(contract);
            // If resolving the session type throws, or no contract was found, the status falls
            // back to ELECTRONIC.
            if (contract != null) {
                try {
                    setStatus(OrderEntryUtilities.resolveSessionType(contract));
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Exception when setting session for this position");
                    setStatus(TradeType.ELECTRONIC);
                }
            } else {
                setStatus(TradeType.ELECTRONIC);
            }

            s = r.getString(FixTag.TAG_SIDE);
            // A side that cannot be mapped is ignored and leaves the side unset.
            try {
                setSide(Side.toFixSide(s));
            } catch (Throwable t) {
            }

            setLastQuantity(r.getInt(FixTag.TAG_LAST_SHARES));
            try {
                int totalOrderQty = r.getInt(FixTag.TAG_ORDER_QTY);
                int lastFill = r.getInt(FixTag.TAG_LAST_SHARES);
                int posQty = r.getInt(FixTag.TAG_CUM_QTY);
                // Example: order quantity 10, cumulative 6 and last 2 give 10 - 6 + 2 = 6. If any
                // tag read throws, the error is reported and the filled quantity keeps its prior
                // value.
                int openInterest = totalOrderQty - posQty + lastFill;
                setFilledQuantity(openInterest);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass());
            }

            try {
                setOrderQuantity(r.getInt(FixTag.TAG_ORDER_QTY));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String factory = "1";
            // Futures use the symbol's quantity factor, options its price factor and strategies a
            // configured parameter. On an exception the factor keeps the value it has so far, and
            // the error is only logged.
            try {
                if (ContractFactory.getInstance().isFuture(contract)) {
                    factory = futureFactory;
                } else if (ContractFactory.getInstance().isOption(contract)) {
                    factory = optionFactory;
                } else if (ContractFactory.getInstance().isStrategy(contract)) {
                    factory = CqgOrderEntryConfig.findPriceConversionParam(contract);
                }
            } catch (Exception ex) {
                OeLogger.logger.log("CQGOrder: Price Conversion Param exception - " + ex.getMessage());
            }

            double price = CQGLongSymbol.fromCQGPriceToCVS(r.getDouble(FixTag.TAG_AVG_PX), factory);

            String clearingBussinessDate = r.getString(FixTag.CQG_TAG_CLEARING_BUSSINESS_DATE);
            if (clearingBussinessDate != null) {
                try {
                    Timestamp2 tstmp = new Timestamp2(contract);
                    // A value containing '-' is parsed as a date and applied with offsets; any
                    // other value is parsed as a date-time in local time. Parse failures are
                    // reported and no timestamp is set.
                    if (clearingBussinessDate.contains("-")) {
                        tstmp.setTimeWithOffsets(FixDateParser.DateParser.parse(clearingBussinessDate).getTime());
                    } else {
                        tstmp.setLocalTime(FixDateParser.DateTimeParser.parse(clearingBussinessDate).getTime());
                    }
                    setTimestamp(tstmp);
                } catch (Exception ex) {
                    ErrorReporter.report(ex, this.getClass(), "CQGPosition - exception for ClearingBussinessDate(tag50715) " + clearingBussinessDate);
                }
            }
            setQuantity(price);

            // A space from overridePFI means no override, so any type code set earlier is kept.
            char tp = CqgUtils.overridePFI(price, contract);
            if (' ' != tp) {
                setTypeCode(tp);
            }
            if (r.hasTag(FixTag.TAG_OPEN_CLOSE)) {
                setSettlement(OpenClose.toFixValue(r.getString(FixTag.TAG_OPEN_CLOSE)));
            }
        }

        // The builder comes from a pool and goes back after toString, so it must not be used after
        // recycle.
        StringBuilder pKey = StringBuilderPool.borrow();
        pKey.append(r.getString(FixTag.TAG_MSG_SEQ_NUM));
        pKey.append("_");
        pKey.append(symbol);
        pKey.append("_");
        pKey.append(getTypeCode());
        pKey.append("_");
        pKey.append(getQuantity());
        if (acc != null) {
            pKey.append("_");
            pKey.append(acc.getId());
        }
        pKey.append("_");
        pKey.append(FeedSource.CQG);
        setOrderId(pKey.toString());
        StringBuilderPool.recycle(pKey);
    }

    public String getSymbol() {
        return symbol;
    }

    void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDeliverToSubId() {
        return deliverToSubId;
    }

    void setDeliverToSubId(String deliverToSubId) {
        this.deliverToSubId = deliverToSubId;
    }
}
