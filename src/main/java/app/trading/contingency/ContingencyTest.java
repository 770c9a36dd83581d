package app.trading.contingency;

import CVS.order.Side;
import CVS.r.order.MultiLegOrder;
import CVS.collections.ObjectList;
import CVS.contingency.OrderContingency;
import CVS.contingency.ContainerInterrogator;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import CVS.contingencies.TestTask;
import app.order.text.OrderStatusHelper;
import CVS.contract.Contract;
import CVS.order.ExecutionMode;
import CVS.util.ErrorReporter;
import CVS.quotes.QuoteModel;
import CVS.xml.XmlNode;

import java.util.HashSet;

/**
 * Base for contingency tests. The helpers report problems through fail and return null, false or 0
 * instead of throwing. Exceptions are logged under the test title and most helpers then call fail,
 * so callers must check each result before using it.
 */
public class ContingencyTest extends TestTask {
    /**
     * Holds the ids of the placed orders seen by the last recordOrderIds, and waitForNewOrder
     * reads them. Both methods touch it only while holding its monitor.
     */
    private HashSet orderIds = new HashSet<>();

    public ContingencyTest(String title, String description) {
        super(title, description);
    }

    @Override
    protected void execute(final ContingencyController api, final TestLogger context) {
        // The default run passes at once; concrete tests override execute and build on the
        // helpers.
        succeed("passed");
    }

    public String getTestName() {
        return getInstance();
    }

    /**
     * Adds a line to the script of steps that the scenario shows.
     */
    protected void addStep(String step) {
        appendLog(step);
    }

    /**
     * Runs after a contingency was attached: gives it time to register and place its orders.
     */
    protected void onAttached() {
        pause();
    }

    // preparation helpers

    protected AccountDescription loadAccount(final ContingencyController api, final TestLogger context) {
        AccountDescription account = null;

        try {
            api.logAccount();
            account = api.getAccount();

            if (account == null) {
                fail("account not available");
                return null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while preparing");
        }

        return account;
    }

    protected Contract loadContract(
            final String contractTicker, final ContingencyController api, final TestLogger context) {
        Contract contract = null;

        try {
            contract = api.findContract(contractTicker);

            if (contract == null) {
                fail("contract [" + contractTicker + "] not determined");
                return null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while preparing the contract");
        }

        return contract;
    }

    protected PriceSnapshot loadRange(
            final Side side,
            final Contract contract, final ContingencyController api, final TestLogger context) {
        PriceSnapshot range = null;

        try {
            final QuoteModel quote = api.getQuote(contract);

            if (quote == null) {
                fail("quote [" + contract + "] not registered");
                return null;
            }

            range = api.getRange(quote);

            // A NaN width marks the range as not available.
            if (Double.isNaN(range.getDisplayAsk() - range.getDisplayBid())) {
                fail("range [" + contract + "] not available");
                return null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while preparing the range");
        }

        return range;
    }

    protected PricesController loadPricesController(
            final Side side,
            final Contract contract, final ContingencyController api, final TestLogger context) {
        PricesController controller = null;

        try {
            final QuoteModel quote = api.getQuote(contract);

            if (quote == null) {
                fail("quote [" + contract + "] not registered");
                return null;
            }

            controller = api.getController(quote);

            if (controller == null) {
                fail("contoller [" + contract + "] not available");
                return null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while preparing the prices controller");
        }

        return controller;
    }

    // order management helpers

    protected CVSOrder fillOrder(
            final CVSOrder order, final int mQty,
            final ContingencyController api, final TestLogger context) {
        CVSOrder filled = null;

        try {
            // Only an active order can be filled; otherwise the test fails and null is returned
            // without calling api.fillOrder.
            if (!OrderStatusHelper.isWorking(order)) {
                fail("cannot partially fill the order: " + order + " with qty: " + mQty);
                return null;
            }

            // created before the fill so that no fill event is missed
            final OrderFillWaiter waiter =
                    new OrderFillWaiter(order, mQty);

            filled = api.fillOrder(order, mQty);

            waiter.awaitOutcome();
            waiter.unregister();
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while filling the order: " + order +
                    " with qty: " + mQty);
        }

        return filled;
    }

    protected CVSOrder replaceOrderPrice(
            final CVSOrder order, final double pr,
            final ContingencyController api, final TestLogger context) {
        CVSOrder rOrder = null;

        try {
            if (!OrderStatusHelper.isWorking(order)) {
                fail("cannot replace the order: " + order +
                        " with price: " + pr);
                return null;
            }

            // Only the price changes. Source, quantity, type and time in force are copied from the
            // order being replaced.
            final MultiLegOrder rTik = api.createEntry(
                    order.getBuySell(),
                    order.getTotalQty(),
                    order.getContract(),
                    pr,
                    order.getOrderKind());

            if (rTik == null) {
                fail("replace ticket not created from: " + order +
                        " and price: " + pr);
                return null;
            }

            rOrder = api.replaceOrder(order, rTik);

            if (rOrder == null) {
                fail("cannot replace the order: " + order +
                        " with price: " + pr);
                return null;
            }

            // A replacement that comes back rejected counts as a failure, and null is returned
            // instead of the rejected order.
            if (OrderStatusHelper.isRejected(rOrder)) {
                fail("replace order rejected for: " + order +
                        " and price: " + pr);
                return null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while replacing the order: " + order +
                    " with price: " + pr);
        }

        return rOrder;
    }

    protected CVSOrder replaceOrderQty(
            final CVSOrder order, final int qty,
            final ContingencyController api, final TestLogger context) {
        CVSOrder rOrder = null;

        try {
            if (!OrderStatusHelper.isWorking(order)) {
                fail("cannot replace the order: " + order +
                        " with qty: " + qty);
                return null;
            }

            // Only the quantity changes. Source, type, price and time in force are copied from the
            // order being replaced. qty is the quantity left open; the ticket carries the order's
            // total (open and filled, as the book has it now), as the engine's own replaces do
            // (adjustOrderQuantity).
            final CVSOrder current = api.getOrder(order.getThisOrderId());
            final MultiLegOrder rTik = api.createEntry(
                    order.getBuySell(),
                    qty + (current != null ? current : order).getFilledQty(),
                    order.getContract(),
                    order.getPrice(),
                    order.getOrderKind());

            if (rTik == null) {
                fail("replace ticket not created: " + order +
                        " and qty: " + qty);
                return null;
            }

            rOrder = api.replaceOrder(order, rTik);

            if (rOrder == null) {
                fail("cannot replace the order: " + order +
                        " with qty: " + qty);
                return null;
            }

            if (OrderStatusHelper.isRejected(rOrder)) {
                fail("replace order rejected: " + order +
                        " and qty: " + qty);
                return null;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while replacing the order: " + order +
                    " with qty: " + qty);
        }

        return rOrder;
    }

    protected ObjectList fetchPositions(
            final CVSOrder order, final ContingencyController api, final TestLogger context) {
        ObjectList source = null;

        try {
            source = api.getPositionsForOrder(order);

            // There is no early return here; after fail the null list is returned.
            if (source == null) {
                fail("cannot fetch the positions for the order: " +
                        order);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while fetching positions for the order: " +
                    order);
        }

        return source;
    }

    // connection helpers

    protected boolean disconnectAccount(final ContingencyController api, final TestLogger context) {
        boolean result = false;

        try {
            // The disconnect helpers return as soon as the call succeeds and do not wait until
            // settled.
            result = api.disconnect();

            if (!result)
                fail("cannot disconnect");
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while disconnecting");
        }

        return result;
    }

    protected boolean reconnectAll(final ContingencyController api, final TestLogger context) {
        boolean result = false;

        try {
            // After a successful call the helper waits until settled before returning true. A
            // failed call returns false without waiting.
            result = api.reconnect();

            if (!result)
                fail("cannot reconnect");
            else
                pause();
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while reconnecting");
        }

        return result;
    }

    protected boolean disconnect(final ContingencyController api, final TestLogger context) {
        boolean result = false;

        try {
            result = api.stopManager();

            if (!result)
                fail("cannot disconnect");
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while disconnecting");
        }

        return result;
    }

    protected boolean reconnect(final ContingencyController api, final TestLogger context) {
        boolean result = false;

        try {
            result = api.startManager();

            if (!result)
                fail("cannot reconnect");
            else
                pause();
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while reconnecting");
        }

        return result;
    }

    // contingency helpers

    protected ObjectList fetchPlacedOrders(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        ObjectList source = null;

        try {
            // Each plan helper wraps the contingency in a short-lived ContainerInterrogator and releases
            // it right after the read. Values are copied into locals before release, and the
            // wrapper is not used afterwards.
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            source = subplan.getPlacedOrders();
            subplan.release();

            if (source == null) {
                fail("cannot fetch the placed orders of: " +
                        cont);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while fetching the placed orders of: " +
                    cont);
        }

        return source;
    }

    // polls until at least two orders are placed, the timeout passes or the status leaves NEW
    protected ObjectList waitForPlacedOrders(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        ObjectList source = null;

        if (cont != null) {
            // The deadline is 10 * 1000 ms, 10 seconds from the call. waitForFirstOrder and
            // waitForNewOrder use the same limit.
            final long fTime =
                    System.currentTimeMillis() + 10 * 1000L;

            // There is no pause between polls; each pass fetches the placed orders again. A list
            // with fewer than two orders is released before the retry, so only the returned list
            // is still open and the caller must release it. The result is null if the deadline
            // passes or the status leaves NEW first.
            while (source == null) {
                source = fetchPlacedOrders(cont, api, context);

                if (source != null) {
                    if (source.size() < 2) {
                        source.release();
                        source = null;
                    } else
                        break;
                }

                // The deadline and status are checked after the fetch, so at least one fetch
                // happens even when the contingency has already left NEW.
                if (System.currentTimeMillis() >= fTime ||
                        cont.getStatus() != OrderState2.NEW) {
                    break;
                }
            }
        }

        return source;
    }

    protected CVSOrder waitForFirstOrder(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        CVSOrder first = null;

        if (cont != null) {
            final long fTime =
                    System.currentTimeMillis() + 10 * 1000L;

            // Returns null if cont is null, the deadline passes, or the status leaves NEW before
            // an order shows up.
            while (first == null) {
                final ObjectList source = fetchPlacedOrders(cont, api, context);

                if (source != null) {
                    // The first order is taken before the list is released; only that order
                    // reference is kept.
                    first = (CVSOrder) source.first();
                    source.release();
                }

                if (System.currentTimeMillis() >= fTime ||
                        cont.getStatus() != OrderState2.NEW) {
                    break;
                }
            }
        }

        return first;
    }

    /**
     * Call this before the step that should place a new order, because waitForNewOrder treats
     * every id recorded here as old. The set is replaced, not merged, so ids from an earlier call
     * are dropped. If the fetch returns null, the previous ids stay.
     */
    protected void recordOrderIds(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        final ObjectList source =
                fetchPlacedOrders(cont, api, context);

        if (source != null) {
            synchronized (orderIds) {
                orderIds.clear();

                for (CVSOrder order : (Iterable<CVSOrder>) source)
                    orderIds.add(order.getThisOrderId());
            }

            source.release();
        }
    }

    // returns the first placed order whose id was not recorded by recordOrderIds
    protected CVSOrder waitForNewOrder(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        CVSOrder first = null;

        if (cont != null) {
            final long fTime =
                    System.currentTimeMillis() + 10 * 1000L;

            while (first == null) {
                final ObjectList source = fetchPlacedOrders(cont, api, context);

                if (source != null) {
                    synchronized (orderIds) {
                        for (CVSOrder order : (Iterable<CVSOrder>) source) {
                            // The break leaves only the for loop. The list is still released
                            // below, and the while loop ends because first is set.
                            if (!orderIds.contains(order.getThisOrderId())) {
                                first = order;
                                break;
                            }
                        }
                    }

                    source.release();
                }

                if (System.currentTimeMillis() >= fTime ||
                        cont.getStatus() != OrderState2.NEW) {
                    break;
                }
            }
        }

        return first;
    }

    protected ObjectList fetchUnfilledOrders(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        ObjectList source = null;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            source = subplan.getExitPlacedOrders();
            subplan.release();

            if (source == null) {
                fail("cannot fetch the placed orders of: " +
                        cont);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while fetching the placed orders of: " +
                    cont);
        }

        return source;
    }

    protected int fillPlacedOrders(
            final OrderContingency cont, final int qty,
            final ContingencyController api, final TestLogger context) {
        int filled = 0;
        int rQty = qty;

        try {
            final ObjectList source = fetchPlacedOrders(
                    cont, api, context);

            if (source != null && source.size() > 0) {
                CVSOrder order;
                int nQty;

                // Placed orders of 3 and 5 with qty 4 fill the first order fully (rQty drops to 1)
                // and the second partially (1), so filled is 4 and the loop stops. With qty 10
                // both orders fill (8), the list runs out and the test fails with the remaining 2.
                for (int n = 0; n < source.size(); n++) {
                    order = (CVSOrder) source.get(n);
                    nQty = order.getRemainingQty();

                    if (nQty > rQty) {
                        if (fillOrder(order, rQty, api, context) != null)
                            filled += rQty;
                        rQty = 0;
                    } else {
                        if (fillOrder(order, nQty, api, context) != null)
                            filled += nQty;
                        rQty -= nQty;
                    }

                    // filled adds the requested quantity only when fillOrder returns an order, and
                    // a failed fill does not stop the loop.
                    if (rQty == 0)
                        break;
                }

                source.release();
            }

            // This also covers a missing or empty list of placed orders. Nothing is filled, rQty
            // stays at qty, and the test fails whenever qty is positive.
            if (rQty > 0) {
                fail("cannot partially fill the placed orders of: " +
                        cont + " with qty: " + rQty);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while filling the placed orders: " +
                    cont + " with qty: " + rQty);
        }

        return filled;
    }

    // comparison helpers

    protected boolean verifyEntryFilled(
            final OrderContingency cont, final int fQty,
            final ContingencyController api, final TestLogger context) {
        context.log("Verify: entry filled = " + fQty);

        boolean passed = false;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            final int qty = subplan.getFilledQuantity();
            subplan.release();

            if (qty == fQty)
                passed = true;
            else
                fail("entry filled qty is not " + fQty);
        } catch (Throwable err) {
            // An exception here is only reported; fail is not called and the method returns false.
            ErrorReporter.report(err, this.getClass(), "CONT - verify contingency");
        }

        return passed;
    }

    protected boolean verifyExitFilled(
            final OrderContingency cont, final int fQty,
            final ContingencyController api, final TestLogger context) {
        context.log("Verify: exit filled = " + fQty);

        boolean passed = false;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            final int qty = subplan.getExitFilledQuantity();
            subplan.release();

            if (qty == fQty)
                passed = true;
            else
                fail("exit filled qty is not " + fQty);
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - verify contingency");
        }

        return passed;
    }

    private String describeFiveQuantities(
            final int sQty, final int stQty,
            final int seQty, final int spQty, final int suQty) {
        return ", Entry(f=" + stQty + ", t=" + sQty + ")" +
                ", Exit(u=" + suQty + ", p=" + spQty + ", f=" + seQty + ")";
    }

    private String describeFourQuantities(
            final int sQty, final int stQty,
            final int seQty, final int spQty) {
        return ", Entry(f=" + stQty + ", t=" + sQty + ")" +
                ", Exit(p=" + spQty + ", f=" + seQty + ")";
    }

    protected boolean verifyEntryAndExit(
            final OrderContingency cont,
            final int sQty, final int stQty,
            final int seQty, final int spQty, final int suQty,
            final ContingencyController api, final TestLogger context) {
        context.log("Verify Entry: total = " + sQty + ", filled = " + stQty);
        context.log("Verify Exit : filled = " + seQty + ", placed = " + spQty + ", unplaced = " + suQty);

        boolean passed = false;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            final int qty1 = subplan.getPlacedQuantity();
            final int qty2 = subplan.getUnplacedQuantity();
            final int qty3 = subplan.getExitFilledQuantity();
            final int qty4 = subplan.getFilledQuantity();
            final int qty5 = subplan.getEntryTotalQuantity();
            subplan.release();

            passed = true;

            // The checks run in a fixed order and each is gated on passed, so only the first
            // mismatch calls fail. The summary in the message still shows every quantity read from
            // the plan.
            if (passed && qty5 != sQty) {
                // describeFiveQuantities gets (total, entry filled, exit filled, exit placed, exit
                // unplaced). With 4, 4, 1, 2, 1 the suffix is ", Entry(f=4, t=4), Exit(u=1, p=2,
                // f=1)".
                fail("total entry qty is not " + sQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty4 != stQty) {
                fail("filled entry qty is not " + stQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty3 != seQty) {
                fail("filled exit qty is not " + seQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty1 != spQty) {
                fail("placed qty is not " + spQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty2 != suQty) {
                fail("unplaced qty is not " + suQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - verify contingency");
        }

        return passed;
    }

    /**
     * Same checks, in the same order, as verifyEntryAndExit, but the values are read through the
     * getDetail* accessors of the plan.
     */
    protected boolean verifyEntryAndExitDetails(
            final OrderContingency cont,
            final int sQty, final int stQty,
            final int seQty, final int spQty, final int suQty,
            final ContingencyController api, final TestLogger context) {
        context.log("Verify Entry: total = " + sQty + ", filled = " + stQty);
        context.log("Verify Exit : filled = " + seQty + ", placed = " + spQty + ", unplaced = " + suQty);

        boolean passed = false;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            final int qty1 = subplan.getExitPlacedQuantity();
            final int qty2 = subplan.getEntryPendingQuantity();
            final int qty3 = subplan.getExitPositionFilledQuantity();
            final int qty4 = subplan.getPendingQuantity();
            final int qty5 = subplan.getTotalQuantity();
            subplan.release();

            passed = true;

            if (passed && qty5 != sQty) {
                fail("total entry qty is not " + sQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty4 != stQty) {
                fail("filled entry qty is not " + stQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty3 != seQty) {
                fail("filled exit qty is not " + seQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty1 != spQty) {
                fail("placed qty is not " + spQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }

            if (passed && qty2 != suQty) {
                fail("unplaced qty is not " + suQty +
                        describeFiveQuantities(
                                qty5, qty4, qty3, qty1, qty2));
                passed = false;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - verify contingency");
        }

        return passed;
    }


    /**
     * Unlike verifyEntryAndExit, the exit arguments here come in the other order: seQty is
     * compared with the exit placed quantity and spQty with the exit filled quantity, as the log
     * line below also shows. Callers must pass placed before filled.
     */
    protected boolean verifyEntryAndExitPlaced(
            final OrderContingency cont,
            final int sQty, final int stQty,
            final int seQty, final int spQty,
            final ContingencyController api, final TestLogger context) {
        context.log("Verify Entry: total = " + sQty + ", filled = " + stQty);
        context.log("Verify Exit : placed = " + seQty + ", filled = " + spQty);

        boolean passed = false;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            final int qty1 = subplan.getPlacedQuantity();
            final int qty2 = subplan.getExitFilledQuantity();
            final int qty3 = subplan.getFilledQuantity();
            final int qty4 = subplan.getEntryTotalQuantity();
            subplan.release();

            passed = true;

            if (passed && qty4 != sQty) {
                // describeFourQuantities gets (total, entry filled, exit filled, exit placed).
                // With total 5, entry filled 5, exit filled 2 and placed 3 the suffix is ",
                // Entry(f=5, t=5), Exit(p=3, f=2)".
                fail("total entry qty is not " + sQty +
                        describeFourQuantities(qty4, qty3, qty2, qty1));
                passed = false;
            }

            if (passed && qty3 != stQty) {
                fail("filled entry qty is not " + stQty +
                        describeFourQuantities(qty4, qty3, qty2, qty1));
                passed = false;
            }

            if (passed && qty2 != spQty) {
                fail("filled exit qty is not " + spQty +
                        describeFourQuantities(qty4, qty3, qty2, qty1));
                passed = false;
            }

            if (passed && qty1 != seQty) {
                fail("placed qty is not " + seQty +
                        describeFourQuantities(qty4, qty3, qty2, qty1));
                passed = false;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - verify contingency");
        }

        return passed;
    }

    // waiting helpers

    protected boolean verifyStatus(
            final OrderContingency cont, final OrderState2 cType,
            final ContingencyController api, final TestLogger context) {
        context.log("Verify Status: " + cType);

        boolean passed = false;

        try {
            OrderState2 cSt = cont.getStatus();

            // A NEW expectation is checked at once, since the loop only waits for the status to
            // leave NEW. Any other expectation waits up to 2 seconds, reading the status every 1
            // ms. The first status other than NEW is the one compared, so a later move to cType is
            // not seen.
            if (cType != OrderState2.NEW) {
                final long timeout = System.currentTimeMillis() + 2 * 1000L;

                while (cSt == OrderState2.NEW &&
                        System.currentTimeMillis() < timeout) {
                    Thread.sleep(1L);

                    cSt = cont.getStatus();
                }
            }

            passed = true;

            if (cSt != cType) {
                fail("status is " + cSt);
                passed = false;
            }
        } catch (Throwable err) {
            // An interrupted sleep also ends up here and returns false.
            ErrorReporter.report(err, this.getClass(), "CONT - verify contingency");
        }

        return passed;
    }

    protected CVSOrder replaceTopOrder(
            final CVSOrder order,
            final ContingencyController api, final TestLogger context) {
        CVSOrder rOrder = null;

        try {
            // Only looks up the top replacing order; nothing is sent. An exception is reported
            // without fail and null is returned.
            rOrder = api.followReplacements(order);

            if (rOrder == null) {
                fail("invalid top replacing order: " + order);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - top replacing order");
        }

        return rOrder;
    }

    protected boolean cancelOrder(
            final CVSOrder order,
            final ContingencyController api, final TestLogger context) {
        try {
            // An inactive order fails without api.cancelOrder being called.
            if (!OrderStatusHelper.isWorking(order)) {
                fail("cannot cancel the order: " + order);
                return false;
            }

            if (!api.cancelOrder(order)) {
                fail("cannot cancel the order: " + order);
                return false;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while canceling the order: " + order);
            return false;
        }

        return true;
    }

    // contingency helpers

    protected OrderContingency fetchMember(
            final OrderContingency master, final OrderType role,
            final ContingencyController api, final TestLogger context) {
        OrderContingency member = null;

        try {
            final ContainerInterrogator subplan = new ContainerInterrogator(master);
            member = subplan.getMember(role);
            subplan.release();

            // A missing member for the role fails the test, and null is returned.
            if (member == null) {
                fail("cannot fetch the member: " +
                        role + " from: " + master);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while fetching member: " +
                    role + " from: " + master);
        }

        return member;
    }

    protected XmlNode saveContingency(
            final OrderContingency cont,
            final ContingencyController api, final TestLogger context) {
        XmlNode doc = null;

        try {
            // disableCancelOnUnregister runs on the plan before api.saveContingency is called for the same
            // contingency.
            final ContainerInterrogator subplan = new ContainerInterrogator(cont);
            subplan.disableCancelOnUnregister();
            subplan.release();

            doc = api.saveContingency(cont);

            if (doc == null) {
                fail("cannot save the contingency: " + cont);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while saving the contingency: " + cont);
        }

        return doc;
    }

    protected OrderContingency loadContingency(
            final XmlNode doc,
            final ContingencyController api, final TestLogger context) {
        OrderContingency cont = null;

        try {
            cont = api.loadContingency(doc);

            if (cont == null) {
                fail("cannot load the contingency");
            } else {
                pause();

                // enableCancelOnUnregister runs only after pause returns. On a null load
                // neither step runs and null is returned after fail. The other load helpers follow
                // the same order.
                final ContainerInterrogator subplan = new ContainerInterrogator(cont);
                subplan.enableCancelOnUnregister();
                subplan.release();
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while loading the contingency");
        }

        return cont;
    }

    protected OrderContingency loadContingencyForOrder(
            final XmlNode doc, final CVSOrder order,
            final ContingencyController api, final TestLogger context) {
        OrderContingency cont = null;

        try {
            cont = api.loadContingency(doc, order);

            if (cont == null) {
                fail("cannot load the contingency for: " + order);
            } else {
                pause();

                final ContainerInterrogator subplan = new ContainerInterrogator(cont);
                subplan.enableCancelOnUnregister();
                subplan.release();
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while loading the contingency for: " + order);
        }

        return cont;
    }

    protected OrderContingency loadContingencyForAccount(
            final XmlNode doc, final FilledOrder filledOrder,
            final ContingencyController api, final TestLogger context) {
        OrderContingency cont = null;

        try {
            cont = api.loadContingency(doc, filledOrder);

            if (cont == null) {
                fail("cannot load the contingency for: " + filledOrder);
            } else {
                pause();

                final ContainerInterrogator subplan = new ContainerInterrogator(cont);
                subplan.enableCancelOnUnregister();
                subplan.release();
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while loading the contingency for: " + filledOrder);
        }

        return cont;
    }

    protected OrderContingency loadContingency(
            final XmlNode doc, final CVSOrder order,
            final ContingencyController api, final TestLogger context) {
        return loadContingencyForOrder(doc, order, api, context);
    }

    /**
     * Loads the saved contingency back onto the fill (a position).
     */
    protected OrderContingency loadContingencyForOrder(
            final XmlNode doc, final FilledOrder filledOrder,
            final ContingencyController api, final TestLogger context) {
        return loadContingencyForAccount(doc, filledOrder, api, context);
    }


    /* Verify has Automated flag set */
    protected boolean verifyAutomated(final CVSOrder order, final TestLogger logger) {
        boolean passed = false;

        try {
            final ExecutionMode mode = order.getContingencyFlag();
            final boolean isAutomated = mode != null && mode != ExecutionMode.MANUAL_ORDER;

            if (isAutomated) {
                logger.log("Verify if the order " + order.getThisOrderId() + " is automated: isAutomated = " + isAutomated + ". Correct!");
                passed = true;
            } else {
                fail("Order " + order.getThisOrderId() + " should be automated");
                passed = false;
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while verifying if the " + order + " is automated");
        }

        return passed;
    }

    /* Verify that the Automated flag is NOT set */
    protected boolean verifyManual(final CVSOrder order, final TestLogger logger) {
        boolean passed = false;

        try {
            final ExecutionMode mode = order.getContingencyFlag();
            final boolean isAutomated = mode != null && mode != ExecutionMode.MANUAL_ORDER;

            if (isAutomated) {
                fail("Order " + order.getThisOrderId() + " placed at register should be manual");
                passed = false;

            } else {
                logger.log("Verify if the order " + order.getThisOrderId() + " is manual: isManual = " + !isAutomated + ". Correct!");
                passed = true;

            }
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "CONT - test: " + getTestName());

            fail("exception while verifying if the " + order + " is manual");
        }

        return passed;
    }


}
