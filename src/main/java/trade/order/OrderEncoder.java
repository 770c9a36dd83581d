/*
 * Builds a portfolio XML tree from an Order in one static encode pass: account and flag
 * attributes, the entered order as one or more execution nodes, the validation response, every
 * open order with its status, every position, then the account balance amounts. Private helpers
 * turn order types and statuses into FIX code text, pack the four throughput flags into one
 * numeric code, format prices to at most four decimals and read live quote values through the
 * shared quote service. encode dereferences account, legs and response without checks, and returns
 * null when the open order or position list is missing.
 */
package trade.order;

import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.xml.XmlNode;

public class OrderEncoder {

    /**
     * Element and attribute names of the portfolio format; some letters are reused across node
     * kinds, e.g. "p" is both the price attribute and the position element name.
     */
    private static String portfolioTag = "portfolio";
    private static String accountTag = "acc";
    private static String providerTag = "prov";
    private static String flagTag = "flag";
    private static String opTag = "op";
    private static String versionKey = "v";
    private static String execTag = "e";
    private static String multiLegTag = "mle";
    private static String instrumentTag = "c";
    /**
     * Prefixed to the original commodity code when an open order leg has no contract.
     */
    private static String unsupportedPrefix = "Unsupp. ";
    private static String quantityTag = "q";
    private static String tifTag = "t";
    private static String priceTag = "p";
    private static String stopPriceTag = "sp";
    private static String sizeTag = "s";
    private static String enteredByTag = "eb";
    private static String marketPriceTag = "mkt";
    private static String notesTag = "on";
    private static String origOrderTag = "oo";
    private static String responseTag = "resp";
    private static String msgStatusTag = "ms";
    private static String okValue = "ok";
    private static String rejectValue = "rej";
    private static String rejectReasonTag = "rr";
    private static String noRejectReasonText = "No reject reason";
    private static String orderStatusTag = "os";
    private static String orderTag = "o";
    private static String multiLegOrderTag = "mlo";
    private static String positionsTag = "ps";
    private static String positionTag = "p";
    private static String accountBalanceTag = "accb";
    private static String bidTag = "pp";
    private static String askTag = "tamr";
    private static String averagePriceTag = "am";
    /**
     * Maximum fraction digits kept by the fallback path of formatPrice, which truncates instead of
     * rounding.
     */
    private static int maxDecimals = 4;
    /**
     * Flag codes returned by flagCode, one for each combination of the four throughput flags that
     * has at least one flag set.
     */
    private static String codeOne = "1";
    private static String codeTwo = "2";
    private static String codeThree = "3";
    private static String codeFour = "4";
    private static String codeFive = "5";
    private static String codeSix = "6";
    private static String codeSeven = "7";
    private static String codeEight = "8";
    private static String codeNine = "9";
    private static String codeTen = "10";
    private static String codeEleven = "11";
    private static String codeTwelve = "12";
    private static String codeThirteen = "13";
    private static String codeFourteen = "14";
    private static String codeFifteen = "15";
    /**
     * Written as the v attribute on the root node.
     */
    private static String protocolVersion = "3";

    /**
     * Serializes the provided order object into the portfolio XML format.
     *
     * @param o the order object to encode into XML format
     * @return the XML node containing the serialized order data, or null
     *         when the open order or position list is missing
     */
    public static XmlNode encode(Order o) {
        // Children are added in a fixed order after the root attributes: entered order, response,
        // open orders, positions, then balance.
        XmlNode root = new XmlNode(portfolioTag);

        // encode the account information and venue
        root.setAttribute(accountTag, o.account.getDescription());
        root.setAttribute(providerTag, o.account.getAccount().toString());

        // encode the throughput flags
        boolean aon = o.allOrNone;
        boolean ioc = o.immediateOrCancel;
        boolean dni = o.doNotIncrease;
        // Block is the inverse of routable, so an order that is not routable always produces a
        // flag attribute.
        boolean block = !o.routable;

        // No flag attribute is written when all four are false, the only input for which flagCode
        // would return empty text.
        if (aon || ioc || dni || block) {
            root.setAttribute(flagTag, flagCode(aon, ioc, dni, block));
        }

        // OrderAction.toString gives the short code, e.g. cxl for OP_CANCEL.
        root.setAttribute(opTag, o.action.toString());
        root.setAttribute(versionKey, protocolVersion);

        // get the leg count: one indicates a single-leg order;
        // more than one indicates multiple legs are present
        int legs = o.legs.getLegCount();

        // focus on the top level order first
        if (legs > 1) {
            // Multi-leg: one e node per leg inside an mle wrapper; legs share the order's routing
            // type, but only the current leg carries prices.
            XmlNode mle = new XmlNode(multiLegTag);

            for (int i = 0; i < legs; i++) {
                XmlNode legNode = new XmlNode(execTag);
                // The quantity sign encodes side: buy legs are unsigned and any other side gets a
                // minus prefix, so selling 5 becomes -5.
                String qty = (o.legs.getLegInstrument(i) == Side.BUY) ? "" : "-";

                qty += String.valueOf(o.legs.getLegQuantity(i));
                legNode.setAttribute(quantityTag, qty);

                Contract second = o.legs.getLegSecurity(i);

                // A leg without a security gets an empty instrument and, below, no market price.
                legNode.setAttribute(instrumentTag, (second != null) ? second.getName() : "");

                // the order's time-in-force
                OrderType routing = o.legs.getRouting();

                // Routing comes from the whole order, so every leg repeats the same time-in-force
                // text.
                legNode.setAttribute(tifTag, termText(routing));

                // price and stop price go on the current leg only
                if (i == o.legs.getCurrentLeg()) {
                    legNode.setAttribute(priceTag, formatPrice(o.legs.getPrice()));

                    // The stop price is written only for STWL routing.
                    if (routing == OrderType.STWL) {
                        legNode.setAttribute(stopPriceTag, formatPrice(o.legs.getStopPrice()));
                    }
                }

                // encode the market price
                try {
                    // Quote failures are printed and skipped so one leg's quote problem does not
                    // stop encoding; the mkt attribute is then absent, as it is when the quote
                    // gives NaN.
                    if (second != null) {
                        double qt = quotedPrice(second);

                        if (!Double.isNaN(qt)) {
                            legNode.setAttribute(marketPriceTag, formatPrice(qt));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // encode who entered the order
                try {
                    // The pricing object's account settings supply the entering username, or empty
                    // text when none is found; exceptions are printed and the attribute is left
                    // out.
                    Security security = o.legs.getPricing();

                    if (security != null) {
                        legNode.setAttribute(enteredByTag, accountName(security));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // the original order link is applicable only when canceling or
                // replacing the orders.
                if ((o.action == OrderAction.OP_CANCEL_REPLACE) ||
                        (o.action == OrderAction.OP_CANCEL)) {
                    // origOrderId is written unchanged for cancel and cancel-replace; new orders
                    // never get the oo attribute.
                    legNode.setAttribute(origOrderTag, o.origOrderId);
                }

                mle.addChild(legNode);
            }

            root.addChild(mle);
            // or it is a single leg order, get the only order
        } else {
            // Single leg: the price is always written, and the market price comes from the order's
            // own marketPrice field instead of a quote lookup.
            XmlNode legNode = new XmlNode(execTag);
            String qty = (o.legs.getCurrentLegInstrument() == Side.BUY) ? ""
                    : "-";

            qty += String.valueOf(o.legs.getCurrentLegQuantity());
            legNode.setAttribute(quantityTag, qty);
            // The current leg security is dereferenced here without a null check, so it must be
            // non-null.
            legNode.setAttribute(instrumentTag,
                    o.legs.getCurrentLegSecurity().getName());

            // encode the order's time-in-force and price
            OrderType routing = o.legs.getRouting();

            legNode.setAttribute(tifTag, termText(routing));
            legNode.setAttribute(priceTag, formatPrice(o.legs.getPrice()));

            if (routing == OrderType.STWL) {
                legNode.setAttribute(stopPriceTag, formatPrice(o.legs.getStopPrice()));
            }

            // encode the latest market price
            legNode.setAttribute(marketPriceTag, formatPrice(o.marketPrice));

            // encode who entered the order
            try {
                Security security = o.legs.getPricing();

                if (security != null) {
                    legNode.setAttribute(enteredByTag, accountName(security));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // the original order link is applicable only when canceling or
            // replacing the orders.
            if ((o.action == OrderAction.OP_CANCEL_REPLACE) ||
                    (o.action == OrderAction.OP_CANCEL)) {
                legNode.setAttribute(origOrderTag, o.origOrderId);
            }

            root.addChild(legNode);
        }

        // encode the validation status; on rejection include the reason:
        //     * ok: order was accepted
        //     * rej: order was rejected
        XmlNode resp = new XmlNode(responseTag);

        // hasNoSession decides the outcome: true writes ok; false writes rej with getSessionId as
        // the reason, or the default text when that is null.
        if (o.response.hasNoSession()) {
            resp.setAttribute(msgStatusTag, okValue);
        } else {
            resp.setAttribute(msgStatusTag, rejectValue);
            resp.setAttribute(
                    rejectReasonTag,
                    (o.response.getSessionId() != null) ? o.response.getSessionId() :
                            noRejectReasonText);
        }

        // provide the order notes only when they are set,
        // this ties the response with the open order
        if ((o.response.getOrderId() == null) ||
                o.response.getOrderId().equals("")) {
            // notes didn't exist, don't set the marker
        } else {
            // The response order id goes in the on attribute, matching the on attribute of the
            // open order with the same id; a null or empty id leaves it out.
            resp.setAttribute(notesTag, o.response.getOrderId());
        }

        root.addChild(resp);

        // fill out the order status reports
        XmlNode status = new XmlNode(orderStatusTag);

        // A missing open order list discards everything built so far and returns null; an empty
        // list still yields an empty os node.
        if (o.subOrders == null) {
            return null;
        }

        // The list is untyped, so each element is cast to CVSOrder and any other element type
        // fails with ClassCastException.
        for (CVSOrder order : (Iterable<CVSOrder>) o.subOrders) {
            // we will have open orders to report
            legs = order.getLegCount();

            // legs is reused for this open order's leg count; more than one leg wraps per-leg o
            // nodes in an mlo node.
            if (legs > 1) {
                XmlNode mlo = new XmlNode(multiLegOrderTag);

                for (int i = 0; i < legs; i++) {
                    XmlNode subNode = new XmlNode(orderTag);
                    String qty = (order.getBuySell(i) == Side.BUY) ? "" : "-";

                    // Reports the remaining quantity of the leg, signed by side the same way as
                    // the entered order.
                    qty += String.valueOf(order.getRemainingQty(i));
                    subNode.setAttribute(quantityTag, qty);

                    // setup the instrument data
                    Contract c = order.getContract(i);

                    // without a contract, report the original commodity code
                    subNode.setAttribute(instrumentTag,
                            (c == null) ? unsupportedPrefix +
                                    order.getOriginalCommodity(i) : c.getName());

                    // encode the time-in-force
                    OrderType exch = order.getExchange();

                    subNode.setAttribute(tifTag, termText(exch));

                    // set the price on the order node if this is the current leg
                    if (order.getSequence() == i) {
                        // getSequence picks the leg that carries the price, the same current-leg
                        // rule used for the entered order.
                        subNode.setAttribute(priceTag, formatPrice(order.getPrice()));

                        if (exch == OrderType.STWL) {
                            subNode.setAttribute(stopPriceTag, formatPrice(order.getStopPrice()));
                        }
                    }

                    // The order status is written as the s attribute after translation through
                    // statusText.
                    subNode.setAttribute(sizeTag, statusText(order.getState()));

                    // encode who entered the order
                    try {
                        // A missing entered-by tag is written as empty text instead of being left
                        // out.
                        String enteredBy = order.getTag(OrderLinkType.ENTERED_BY);

                        subNode.setAttribute(enteredByTag, (enteredBy != null) ? enteredBy : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // the order id, the same marker as set in the order response above
                    subNode.setAttribute(notesTag, order.getThisOrderId());

                    // encode the latest market price
                    try {
                        if (c != null) {
                            // The quote is looked up only for legs with a contract; NaN or a
                            // failure leaves mkt absent.
                            double qt = quotedPrice(c);

                            if (!Double.isNaN(qt)) {
                                subNode.setAttribute(marketPriceTag, formatPrice(qt));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mlo.addChild(subNode);
                }

                status.addChild(mlo);
                // or it is a single leg order, get the only order
            } else {
                // Single-leg open order: the same attributes as one multi-leg entry, except that
                // the price is always written.
                XmlNode subNode = new XmlNode(orderTag);
                String qty = (order.getBuySell() == Side.BUY) ? "" : "-";

                qty += String.valueOf(order.getRemainingQty());
                subNode.setAttribute(quantityTag, qty);

                // setup the instrument data
                Contract c = order.getContract();

                // without a contract, report the original commodity code
                subNode.setAttribute(instrumentTag, (c == null) ? unsupportedPrefix +
                        order.getOriginalCommodity() : c.getName());

                // encode the time-in-force and the price
                OrderType exch = order.getExchange();

                subNode.setAttribute(tifTag, termText(exch));
                subNode.setAttribute(priceTag, formatPrice(order.getPrice()));

                if (exch == OrderType.STWL) {
                    subNode.setAttribute(stopPriceTag, formatPrice(order.getStopPrice()));
                }

                subNode.setAttribute(sizeTag, statusText(order.getState()));

                // encode who entered the order
                try {
                    String enteredBy = order.getTag(OrderLinkType.ENTERED_BY);

                    subNode.setAttribute(enteredByTag, (enteredBy != null) ? enteredBy : "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                subNode.setAttribute(notesTag, order.getThisOrderId());

                // encode the latest market price
                try {
                    if (order.getContract() != null) {
                        double qt = quotedPrice(c);

                        if (!Double.isNaN(qt)) {
                            subNode.setAttribute(marketPriceTag, formatPrice(qt));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                status.addChild(subNode);
            }
        }

        root.addChild(status);

        // reports on the position content of the account
        XmlNode positions = new XmlNode(positionsTag);

        // Checked only after the open orders node is attached; null still discards the whole tree.
        if (o.holdings == null) {
            return null;
        }

        // Each Holding maps to one p node: the quantity text is written unparsed, the cost is
        // always formatted, and the market value is written only when it is not NaN.
        for (Holding holding : (Iterable<Holding>) o.holdings) {
            XmlNode subNode = new XmlNode(positionTag);

            subNode.setAttribute(quantityTag, holding.quantity);
            subNode.setAttribute(instrumentTag, holding.symbol);
            subNode.setAttribute(priceTag, formatPrice(holding.cost));

            if (!Double.isNaN(holding.marketValue)) {
                subNode.setAttribute(marketPriceTag, formatPrice(holding.marketValue));
            }

            positions.addChild(subNode);
        }

        root.addChild(positions);

        // include the account balance
        XmlNode acc = new XmlNode(accountBalanceTag);

        // Balance amounts use String.valueOf instead of formatPrice, so they are not cut to four
        // decimals; a missing money object gives empty text.
        acc.setAttribute(bidTag, (o.bid != null) ? String.valueOf(o.bid.getAmount())
                : "");
        acc.setAttribute(askTag, (o.ask != null) ? String.valueOf(o.ask.getAmount())
                : "");
        // The NaN default from Order produces an empty am attribute.
        acc.setAttribute(averagePriceTag,
                !Double.isNaN(o.averagePrice) ? String.valueOf(o.averagePrice) : "");
        root.addChild(acc);

        return root;
    }

    /**
     * Folds four states before the general mapping: accepted-for-bidding and done-for-day report
     * as NEW_ORDER, pending-accept and adapter-accepted as PENDING_NEW. Any other state uses its
     * own FIX mapping, and a state with no mapping gives empty text.
     */
    private static String statusText(OrderStatus state) {
        if ((state == OrderStatus.ACCEPTED_FOR_BIDDING) ||
                (state == OrderStatus.DONE_FOR_DAY)) {
            return CVS.fix.codes.OrderStatus.fromFixStatus(OrderStatus.NEW_ORDER).toString();
        } else if ((state == OrderStatus.PENDING_ACCEPT) ||
                (state == OrderStatus.ADAPTER_ACCEPTED)) {
            return CVS.fix.codes.OrderStatus.fromFixStatus(OrderStatus.PENDING_NEW).toString();
        }

        CVS.fix.codes.OrderStatus ordStatus =
                CVS.fix.codes.OrderStatus.fromFixStatus(state);

        if (ordStatus != null) {
            return (ordStatus.toString());
        }

        return "";
    }

    /**
     * Time-in-force text from the FIX order type mapping, or empty text when no mapping exists.
     */
    private static String termText(OrderType state) {
        CVS.fix.codes.OrderType orderType =
                CVS.fix.codes.OrderType.fromFixType(state);

        if (orderType != null) {
            return (orderType.toString());
        }

        return "";
    }

    /**
     * Tests larger combinations first so a subset never hides them. Example: all-or-none on an
     * order that is not routable calls flagCode(true, false, false, true), fails every triple and
     * the first three pairs, then matches all && rout and returns 9.
     */
    private static String flagCode(boolean all, boolean imm, boolean doni, boolean rout) {
        if (all && imm && doni && rout) {
            return codeFifteen;
        } else if (all && imm && doni) {
            return codeSeven;
        } else if (all && imm && rout) {
            return codeTwelve;
        } else if (all && doni && rout) {
            return codeThirteen;
        } else if (imm && doni && rout) {
            return codeFourteen;
        } else if (all && imm) {
            return codeFour;
        } else if (all && doni) {
            return codeFive;
        } else if (imm && doni) {
            return codeSix;
        } else if (all && rout) {
            return codeNine;
        } else if (imm && rout) {
            return codeTen;
        } else if (doni && rout) {
            return codeEleven;
        } else if (all) {
            return codeOne;
        } else if (imm) {
            return codeTwo;
        } else if (doni) {
            return codeThree;
        } else if (rout) {
            return codeEight;
        }

        return "";
    }

    /**
     * NaN becomes empty text, so callers that set an attribute unconditionally write an empty
     * value.
     */
    private static String formatPrice(double price) {
        if (Double.isNaN(price)) {
            return "";
        }

        // our first attempt will be to produce a string with the standard formatter
        try {
            // Any Throwable from PriceCodec falls through to the manual path below.
            String text = PriceCodec.formatValue('9', price);

            return text;
        } catch (Throwable t) {
            // fall back to the manual formatting below
        }

        // build the string by hand, keeping at most maxDecimals decimals
        String text = String.valueOf(price);

        // Splits on the decimal point and keeps at most maxDecimals fraction digits, so 12.345678
        // becomes 12.3456 by truncation, not rounding.
        String parts[] = text.split("\\.");

        if (parts[1].length() > maxDecimals) {
            return (parts[0] + "." + parts[1].subSequence(0, maxDecimals).toString());
        }

        return (text);
    }

    /**
     * Returns NaN unless the contract is registered with the quote handler in NO_BID_ASK mode and
     * a quote exists. A trading quote gives its ls value, falling back to ps when ls is not a
     * number; a quote that is not trading gives st.
     */
    private static double quotedPrice(Contract c) {
        double val = Double.NaN;

        if (ServiceLocator.getInstance().getQuoteHandler()
                .isRegistered(c, BidAskMode.NO_BID_ASK)) {
            QuoteModel quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(
                    c,
                    BidAskMode.NO_BID_ASK);

            if (quote != null) {
                if (quote.isTrading()) {
                    val = quote.getValueFor("ls");

                    if (!quote.isNumber(val)) {
                        val = quote.getValueFor("ps");
                    }
                } else {
                    val = quote.getValueFor("st");
                }
            }
        }

        return val;
    }

    /**
     * Returns the username property from the view's account settings, or empty text when the
     * settings or the property is null.
     */
    private static String accountName(MessageView mv) {
        AccountSettings as = OrderEntryAPI.getInstance().getAccountSettings(mv);

        if (as != null) {
            String name = as.findProperty(AccountSettings.usernameKey);

            if (name != null) {
                return name;
            }
        }

        return ("");
    }
}
