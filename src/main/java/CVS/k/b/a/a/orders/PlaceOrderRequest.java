/*
 * Places an order from a ten-token reqPlaceOrder request. calculate checks the token count and
 * enqueues a PlaceOrderTask on the "QELPlaceOrder" context. placeOrder reads the tokens by
 * position, validating each one, and builds a MultiLegOrder. It then wraps that order in an action
 * for the chosen preview mode and executes it through the OrderEntryAPI session. When an order
 * comes back, waitForOrderStatus polls the orders manager briefly until the order leaves pending.
 * Every outcome, including success text, is sent through reportError.
 */
package CVS.k.b.a.a.orders;

import CVS.action.Action2;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.accounts.combo.PreviewMode;
import CVS.dom.connection.CVSOrder;
import CVS.FeatureGate;
import CVS.contingency2.ContingencyManager;
import CVS.i18n.Messages;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.server.QelServer;
import CVS.order.OrderSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.action.OrderActionFactory;
import CVS.order.text.codec.BuySellCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.SecurityCache;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;
import lombok.SneakyThrows;

import java.util.Date;

/**
 * Keeps no fields of its own; all per-request state lives in AbstractFunction, and results and
 * errors alike go out through the inherited reportError.
 */
public class PlaceOrderRequest extends AbstractFunction {
    //---------------------------------
    // c o n s t r u c t o r
    //---------------------------------

    /**
     * Initializes new Place Order Request handler object.
     * @param functionMessage the RTD header, including all parameters.
     * @param parse a String array of tokens for this header.
     * @param server the QelServer subscription this request was made for
     */
    public PlaceOrderRequest(final String functionMessage, final String[] parse, final QelServer server) {
        super(functionMessage, parse, server);
    }

    //---------------------------------
    // p u b l i c   m e t h o d s
    //---------------------------------

    /**
     * The RTD function name.
     * @return RTD function name
     */
    @Override
    public String getName() {
        return "reqPlaceOrder";
    }

    @Override
    public void calculate(String... parameters) {

        if (parameters == null) {
            reportError("Invalid arguments");
            return;
        }

        // The token count must be exactly ten, even when the price, trigger price or preview
        // tokens are not used for this order type.
        if (parameters.length != 10) {
            reportError("Invalid number of arguments");
            return;
        }

        // The placement runs on the "QELPlaceOrder" context, and calculate returns right after the
        // task is enqueued.
        final PlaceOrderTask runner = new PlaceOrderTask(this, parameters);
        ContextRegistry.getOrCreateInstance().getContext("QELPlaceOrder")
                .enqueue(runner);
    }

    void placeOrder(final String[] parameters) {

        try {
            // Tokens are read by position: 0 provider, 1 account, 2 contract, 3 side, 4 quantity,
            // 5 order type, 6 price, 7 trigger price, 8 lifetime, 9 preview switch.
            String provider = parameters[0].trim();
            if (provider == null || provider.length() == 0) {
                reportError("Provider not specified");
                return;
            }

            String acct = parameters[1].trim();
            if (acct == null || acct.length() == 0) {
                reportError("Account not specified");
                return;
            }

            //----------------------------
            // get the account descriptor
            //----------------------------
            AccountDescription acctDesc = PositionDetailUtils.findAccount(provider, acct);
            // The provider and account must resolve to an AccountDescription; its descriptor is
            // reused later for the order event and the status lookup.
            if (acctDesc == null) {
                reportError("Invalid account '" + acct + "'");
                return;
            }

            //------------------------------
            // get the contract
            //------------------------------
            String ctRdn = parameters[2].trim();
            if (ctRdn == null || ctRdn.length() == 0) {
                reportError("Contract not specified");
                return;
            }
            // The contract token is resolved through SecurityCache; an unknown name stops the
            // request before any order is built.
            Contract ctract = SecurityCache.getInstance().getSecurity(ctRdn);
            if (ctract == null) {
                reportError("Invalid contract '" + ctRdn + "'");
                return;
            }

            //----------------------------
            // get the side
            //----------------------------
            String sval = parameters[3].trim();
            if (sval == null || sval.length() == 0) {
                reportError("Side not specified");
                return;
            }
            // BuySellCodec returns null for text it cannot map to a Side, and that is reported as
            // an invalid side.
            Side side = BuySellCodec.parseSide(sval);
            if (side == null) {
                reportError("Invalid side '" + sval + "'");
                return;
            }

            //----------------------------
            // get the quantity
            //----------------------------
            sval = parameters[4].trim();
            if (sval == null || sval.length() == 0) {
                reportError("Quantity not specified");
                return;
            }

            // -1 marks an unparseable quantity, so "abc" and an int overflow such as "9999999999"
            // both fall into the quantity <= 0 check, as do "0" and "-3".
            int quantity = -1;
            try {
                quantity = Integer.parseInt(sval);
            }
            catch (NumberFormatException ntm) {
                quantity = -1;
            }
            if (quantity <= 0) {
                reportError("Invalid qty '" + sval + "'");
                return;
            }

            //----------------------------
            //get the order type
            //----------------------------
            sval = parameters[5].trim();
            if (sval == null || sval.length() == 0) {
                reportError("Order type not specified");
                return;
            }
            OrderType orderType = BuySellCodec.parseOrderType(sval);
            if (orderType == null) {
                reportError("Invalid order type '" + sval + "'");
                return;
            }

            //----------------------------
            //get the price
            //----------------------------
            double price = Double.NaN;
            // The price token is read only for limit types; for other types price stays NaN and is
            // passed to buildOrder that way.
            if (OrderEntryUtilities.isLimitType(orderType)) {
                sval = parameters[6].trim();
                if (sval == null || sval.length() == 0) {
                    reportError("Price not specified");
                    return;
                }
                // The raw token is first reformatted for the contract and then parsed with the
                // contract's price symbol; NaN means it could not be parsed, and the error shows
                // the reformatted text.
                String symbol = PositionDetailUtils.formatPrice(ctract, sval);
                price = PriceCodec.parseValue(ctract.getPriceSymbol(), symbol);
                if (Double.isNaN(price)) {
                    reportError("Invalid price '" + symbol + "'");
                    return;
                }
            }
            //----------------------------
            //get the trigger price
            //----------------------------
            double tprice = Double.NaN;
            // The trigger price is read from token 7 only for stop-with-limit types, otherwise it
            // stays NaN; its messages call it the limit price.
            if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
                sval = parameters[7].trim();
                if (sval == null || sval.length() == 0) {
                    reportError("Limit price not specified");
                    return;
                }
                String symbol = PositionDetailUtils.formatPrice(ctract, sval);
                tprice = PriceCodec.parseValue(ctract.getPriceSymbol(), symbol);
                if (Double.isNaN(tprice)) {
                    reportError("Invalid limit price '" + symbol + "'");
                    return;
                }
            }

            //----------------------------
            // get the lifetime
             //----------------------------
            sval = parameters[8].trim();
            // Token 8 feeds three parsers: lifetime, expiration date and minimum quantity.
            TimeInForce lifetime = PositionDetailUtils.parseLifetime(sval);
            if (lifetime == null) {
                reportError("Invalid lifetime '" + sval + "'");
                return;
            }
            Date expire = PositionDetailUtils.parseExpiration(sval);
            // A missing expiration is an error only for GTD; for other lifetimes expire stays null
            // and no expire time is set.
            if (expire == null && lifetime == TimeInForce.GTD) {
                reportError("Invalid expiration date for GTD '" + sval + "'");
                return;
            }
            // Only a positive minQty is applied, through setSequence further down.
            int minQty = PositionDetailUtils.parseMinQty(sval);

            // check if the 10th parameter was used to control the preview mode
            sval = parameters[9].trim();
            // Defaults are NO_GUI with source "WS-algo"; a trimmed token 9 of exactly "ON"
            // (case-sensitive) switches to PREVIEW with source "RTD".
            PreviewMode preview = PreviewMode.NO_GUI;

            //Default source for RTD function
            String source = "WS-algo";

            if (sval != null && sval.equals("ON")) {
                preview = PreviewMode.PREVIEW;
                source = "RTD";
            }

            // turn on the preview mode when it is forced
            boolean previewForced =  FeatureGate.isPreviewForced();
            // A forced preview overrides token 9, so the order is then always previewed and
            // sourced as "RTD".
            if (previewForced) {
                preview = PreviewMode.PREVIEW;
                source = "RTD";
            }

            // isAutomationBlocked answers true where automation is allowed (as WebApiHandler reads it).
            // A market without it rejects only NO_GUI orders; a previewed order still proceeds.
            if (!ContingencyManager.getInstance().isAutomationBlocked(ctract)) {
                if (preview == PreviewMode.NO_GUI) {
                    String msg = Messages.getMessage("General", "Your current entitlements do not permit automated trading for this market.");
                    reportError(msg);
                    return;
                }
            }

            // price and tprice may still be NaN here, depending on the order type checks above.
            MultiLegOrder ord = OrderEntryFactory.buildOrder(acctDesc, side, quantity, ctract, price, orderType, tprice);
            if (lifetime != null) {
                ord.setTimeInForce(lifetime);
            }
            if (expire != null) {
                ord.setExpireTime(expire.getTime());
            }
            if (minQty > 0) {
                // set the minimum quantity
                ord.setSequence(minQty);
            }

            OrderEvent ev = new OrderEvent(acctDesc.getDescriptor(), source, "Requested via RTD", "Excel RTD");
            // Only the default "WS-algo" source contains "algo", so only the NO_GUI path marks the
            // event as automatic.
            if (source != null && source.toLowerCase().contains("algo")) {
                ev.setAuto(true);
            }
            ev.setOrderSource(OrderSource.EXCEL);
            Action2 act = OrderActionFactory.createAction(preview, acctDesc, ord, null, ev);

            // execute the transaction
            String errMsg = "";
            // The response is accepted only as an ObjectListView whose first element is an
            // OrderPlacedInfo; any other shape is reported as a cancelled placement.
            Object resp = OrderEntryAPI.getInstance().getSession().execute(act);
            if (resp instanceof ObjectListView) {
                ObjectListView ans = (ObjectListView)resp;
                Object res = ans.first();
                if (res instanceof OrderPlacedInfo) {
                    OrderPlacedInfo opi = (OrderPlacedInfo)res;

                    // A non-null message on the OrderPlacedInfo means the placement failed, and
                    // the message text is reported after normalizeSymbol.
                    if (opi.getMessage() != null) {
                        reportError("Order placement failed: " + PositionDetailUtils.normalizeSymbol(opi.getMessage()));
                    }
                    else {
                        CVSOrder tradeOrd = opi.getOrder();
                        if (tradeOrd == null) {
                            reportError("No order found after the order place action.");
                        }
                        else {
                            String msg = "";
                            try {
                                // The wait can block this thread for about five seconds; any
                                // exception it throws is reported by its message alone.
                                msg = waitForOrderStatus(acctDesc.getDescriptor(), tradeOrd);
                            }
                            catch (Throwable ex) {
                                reportError(ex.getMessage());
                                return;
                            }
                            reportError(msg);
                        }
                    }
                }
                else {
                    // The first element was not an OrderPlacedInfo, which is reported the same way
                    // as a response of the wrong type.
                    reportError("Order placement canceled");
                    return;
                }
            }
            else {
                reportError("Order placement canceled");
            }

        }
        catch (Throwable ex) {
            // Any unexpected failure in the steps above is logged with its stack and reported to
            // the caller as one generic message.
            ErrorReporter.report(ex, getClass(), "placeOrderTask");
            reportError("Exception when trying to place order.");
        }
    }

    // wait for the order to have a status beyond pending
    @SneakyThrows
    private String waitForOrderStatus(MessageView order, CVSOrder tradeOrd) {
        // Builds a one-line outcome from the order's status flags. A rejected order is reported at
        // once. A working or filled order that is still pending is polled, and one that is no
        // longer pending is reported as accepted. Any other state falls through to the plain
        // "Order: " text.
        try {
            final int waitTime = 100;   // interval to wait for
            // At most 50 polls 100 ms apart, so the wait is capped at about 5 seconds plus the
            // lookup time.
            final int iterations = 50;  // number of iterations before giving up
            String msg = "";
            boolean checkStatus = false;
            String s = tradeOrd.getThisOrderId();
            boolean working = OrderStatusHelper.isWorking(tradeOrd);
            boolean filled = OrderStatusHelper.isFilledOrPartiallyFilled(tradeOrd);
            boolean pending = OrderStatusHelper.isPending(tradeOrd);
            boolean rejected = OrderStatusHelper.isRejected(tradeOrd);

            // get the order manager
            OrdersManager mgr = OrderEntryAPI.getInstance().getBookForMode(order.getOrder()).getOrdersManager();

            if (rejected) {
                msg = "Order " + s + " rejected (" + PositionDetailUtils.normalizeSymbol(tradeOrd.describe()) + ").";
            }
            else if (working || filled) {
                // Polling starts only when the order is both working or filled and still pending.
                if (pending) {
                    checkStatus = true;
                }
                else {
                    msg = "Order accepted: " + tradeOrd.toString();
                }
            }

            // poll only while a working or filled order is still pending
            if (checkStatus) {
                int trips = 0;

                while (trips < iterations) {
                    // sleep for a while
                    try {
                        // On interrupt the thread's flag is restored before throwing; the outer
                        // catch then turns this into the generic status error.
                        Thread.sleep(waitTime);
                    }
                    catch (InterruptedException ie) {
                        // if interrupted then stop checking
                        Thread.currentThread().interrupt();
                        throw new InterruptedException("check order status interrupted");
                    }

                    // bump the loop count
                    trips++;

                    // get the order
                    tradeOrd = mgr.findOrder(order, s);
                    // An order that drops out of the manager ends the wait at once with a
                    // not-found message.
                    if (tradeOrd == null) {
                        return "Order id " + s + " was not found.";
                    }
                    else {
                        pending = OrderStatusHelper.isPending(tradeOrd);
                        // A status that is neither pending, rejected, working nor filled does not
                        // end the loop, so it runs all 50 trips and the final fallback message is
                        // used.
                        if (pending == false) {
                            rejected = OrderStatusHelper.isRejected(tradeOrd);
                            if (rejected) {
                                msg =  "Order " + s + " rejected (" + PositionDetailUtils.normalizeSymbol(tradeOrd.describe()) + ").";
                                break;
                            }
                            filled = OrderStatusHelper.isFilledOrPartiallyFilled(tradeOrd);
                            working = OrderStatusHelper.isWorking(tradeOrd);
                            if (working || filled) {
                                msg =  "Order accepted: " + tradeOrd.toString();
                                break;
                            }
                        }
                    }
                }

                // If still haven't transitioned out of pending, indicate it.
                if (pending) {
                    // After 50 trips the order is still pending, and its latest fetched state is
                    // shown.
                    msg =  "Order pending: " + tradeOrd.toString();
                }
            }

            // If it still has no message, indicate the current order status.
            if (msg.length() == 0) {
                // Reached when the first status was neither rejected, working nor filled, or when
                // polling ended outside those states.
                msg =  "Order: " + tradeOrd.toString();
            }
            return msg;
        }
        catch (Throwable ex) {
            // Every failure, the interrupt included, is logged and rethrown as a checked
            // Exception, which @SneakyThrows lets pass without a throws clause.
            ErrorReporter.report(ex, getClass(), "check order status");
            throw new Exception("Encountered error when trying to determine the order status");
        }
    }

}
