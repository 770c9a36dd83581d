/*
 * Drives one spread-legger contingency on a three-leg formula from creation to COMPLETED, then
 * checks how its leg entry orders are flagged. execute resolves the leg contracts, builds the
 * placed instrument from their names, creates the contingency, and fills the current first order
 * three times. After each fill it compares placed and exit counts against constants whose sum
 * stays at four. Every helper result is checked for null, and a null or a failed check returns
 * before succeed is reached. After the status check, it walks the working paper orders of each leg
 * and requires verifyManual to pass for every order whose relation to the contingency is ENTRY.
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

/**
 *  - Manual/Automatic orders verification
 */
public class ManualAutomaticOrdersScenario extends SpreadLeggerScenario {
        /**
         * The title goes to the superclass, and the appendLog lines only record the planned steps
         * as text. execute never reads them, so editing a count here does not change what is
         * checked.
         */
        public ManualAutomaticOrdersScenario() {
            super("K - Manual/Automatic orders verification");
            appendLog("Placed formula: ECL1- - 2*ECL2- + ECL3-");
            appendLog("Verify: 3 placed (Buy 1, Sell 2, Buy 1)");
            appendLog("Fill 1st leg: +1");
            appendLog("Verify: 3 placed (Sell 2, Buy 1)");
            appendLog("Verify: Exit 1 filled");
            appendLog("Fill 2nd leg: +2");
            appendLog("Verify: Buy 1 placed");
            appendLog("Verify: Exit 3 filled");
            appendLog("Fill 3rd leg: +1");
            appendLog("Verify: 0 placed");
            appendLog("Verify: Exit 4 filled");
            appendLog("Verify: COMPLETED");
            appendLog("Verify if 3 orders are manual: isManual = true");
        }

        /**
         * The steps depend on each other in order: account and contracts, then price and
         * descriptor, then the contingency, then fill-and-verify rounds. Success is reported only
         * if the run reaches the last line.
         */
        @Override
        protected void execute(final ContingencyController controller, final TestLogger logger) {
            // Placed instrument formula: ECL1- - 2*ECL2- + ECL3-
            final String placedFormula = "ECL1- - 2*ECL2- + ECL3-";

            // Load Leg instruments 1-3
            String leg1Name = "ECL1-";
            // Slots 0 to 2 supply the leg contracts when they are set, and an empty slot keeps the
            // default name. With no slots set, the formula built below is "ECL1- - 2*ECL2- +
            // ECL3-".
            Contract leg1 = OrderSlotRegistry.getInstance().getSlot(0);
            if (leg1 != null){leg1Name = leg1.getName();}
            String leg2Name = "ECL2-";
            Contract leg2 = OrderSlotRegistry.getInstance().getSlot(1);
            if (leg2 != null){leg2Name = leg2.getName();}
            String leg3Name = "ECL3-";
            Contract leg3 = OrderSlotRegistry.getInstance().getSlot(2);
            if (leg3 != null){leg3Name = leg3.getName();}


            // Placed instrument formula based on actual leg instruments:
            final String placedFormulaNames = leg1Name + " - 2*" + leg2Name + " + " + leg3Name;

            // priceBuffer is multiplied by the placed instrument's tick size in the price
            // expression below, while legPriceBuffer is handed to every LegSpec.
            final Side placedAction = Side.BUY;
            final int priceBuffer = -30;   // price is 30 ticks in favorable direction
            final int legPriceBuffer = -20;    // leg buy or sell orders are 20 ticks unfavorable
            final int firstFillQty = 1;
            final int secondFillQty = 2;
            final int thirdFillQty = 1;
            final boolean useBidPrices = false;

            // Resulting numbers of placed and exit orders
            final int placedOrdersAfterAllInitiationOrders = 4;

            // The fills are 1, 2 and 1 against a total leg quantity of 1+2+1 = 4. After cumulative
            // fills of 1, 3 and 4, the placed counts are 3, 1 and 0, and the exit counts equal the
            // cumulative fill, so placed plus exit stays four.
            final int exitOrdersAfterFirstFill = 1;
            final int placedOrdersAfterFirstFill = 3;

            final int exitOrdersAfterSecondFill = 3;
            final int placedOrdersAfterSecondFill = 1;

            final int exitOrdersAfterThirdFill = 4;
            final int placedOrdersAfterThirdFill = 0;

            AccountDescription account = loadAccount(controller, logger);
            if (account == null) {
                return;
            }

            // The placed instrument is looked up by the formula text. Each leg is then reloaded by
            // name, which replaces the contract taken from its slot.
            Contract placedInstrument = loadContract(placedFormulaNames, controller, logger);
            if (placedInstrument == null) {
                return;
            }

            leg1 = loadContract(leg1Name, controller, logger);
            if (leg1 == null) {
                return;
            }

            leg2 = loadContract(leg2Name, controller, logger);
            if (leg2 == null) {
                return;
            }

            leg3 = loadContract(leg3Name, controller, logger);
            if (leg3 == null) {
                return;
            }

            // Leg sides follow the signs of the formula coefficients, and the fifth argument
            // matches their magnitudes: +1 BUY, -2 SELL, +1 BUY. The array order matters because
            // the placed-order check below pairs orders with legSpecs by index.
            LegSpec leg1Spec = new LegSpec(this, leg1, Side.BUY, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "ak");
            LegSpec leg2Spec = new LegSpec(this, leg2, Side.SELL, account, 2, 1, 1, legPriceBuffer, OrderType.LIMIT, "bd");
            LegSpec leg3Spec = new LegSpec(this, leg3, Side.BUY, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "ak");
            final LegSpec[] legSpecs = new LegSpec[]{leg1Spec, leg2Spec, leg3Spec};

            PriceSnapshot placedPriceSnapshot = loadRange(placedAction, placedInstrument, controller, logger);
            if (placedPriceSnapshot == null) {
                return;
            }
            // Placed order price is either bid minus bufferTicks (if BUY) or ask plus bufferTicks (if SELL)
            double placedPriceSpaceTicks = placedAction == Side.BUY ? placedPriceSnapshot.getDisplayBid()
                    - (placedPriceSpaceTicks = placedInstrument.getTickSize() * priceBuffer)
                    : placedPriceSnapshot.getDisplayAsk() + (placedPriceSpaceTicks = placedInstrument.getTickSize() * priceBuffer);

            // The price passed here comes from the expression above. With BUY the bid branch runs:
            // for a tick size of 0.01, the product is 0.01 * -30 = -0.30, so the price is bid -
            // (-0.30), that is bid + 0.30. The inner assignment is replaced when the declaration
            // completes, so the variable holds that full price.
            SpreadLeggerDescriptor orderParams = buildOrderParams(placedAction, placedInstrument, placedPriceSpaceTicks,
                    useBidPrices, legSpecs);
            if (orderParams == null) {
                return;
            }
            OrderContingency contingency = createContingency(account, orderParams, controller, logger);
            if (contingency == null) {
                return;
            }
            //Verify expected number of entry and exit orders are placed
            pause();
            pause();
            pause();
            // Three pause calls come before this first count check, which passes four in both
            // placed positions and zeros elsewhere, before any fill.
            if (!verifyEntryAndExit(contingency, placedOrdersAfterAllInitiationOrders,
                    0, 0, placedOrdersAfterAllInitiationOrders, 0, controller, logger)) {
                return;
            }
            //Trigger Leg order fill event for the leg1
            CVSOrder order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // The order obtained above is held back and filled only after this comparison, so the
            // list is checked in its state before the first fill.
            ObjectList orders = fetchPlacedOrders(contingency, controller, logger);
            if (orders == null) {
                return;
            }
            //Verify each placed order matches its leg specification.
            for (int i = 0; i < orders.size(); i++) {
                // Position i of the placed list is paired with legSpecs[i], and null entries are
                // skipped. Any side or total-quantity mismatch fails the run and returns.
                CVSOrder placedOrder = (CVSOrder) orders.get(i);
                if (placedOrder != null) {
                    if (placedOrder.getBuySell() != legSpecs[i].side || placedOrder.getTotalQty() != legSpecs[i].quantity) {
                        fail("placed order does not match its leg: " + placedOrder);
                        return;
                    }
                }
            }
            // The fetched list is released after the comparison and is not used again.
            orders.release();

            // fillOrder's result replaces order, but it is tested for null only after the three
            // pauses.
            order = fillOrder(order, firstFillQty, controller, logger);
            //Verify continging is working.
            pause();
            pause();
            pause();
            // A null fill result ends the run. Otherwise the first fill of 1 must leave three
            // placed and one exit.
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed
                if (!verifyEntryAndExit(contingency, placedOrdersAfterFirstFill, 0, exitOrdersAfterFirstFill, placedOrdersAfterFirstFill, 0, controller, logger)) {
                    return;
                }
            }

            // Trigger an order fill for the next Leg order
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }

            // A fresh first order is fetched before this round, and the second fill of 2 applies
            // to it. The cumulative fill becomes 3, so one placed and three exit are expected.
            order = fillOrder(order, secondFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            }

            //Verify expected number of entry and exit orders are placed after the second fill
            if (!verifyEntryAndExit(contingency, placedOrdersAfterSecondFill, 0, exitOrdersAfterSecondFill,
                    placedOrdersAfterSecondFill, 0, controller, logger)) {
                return;
            }

            // Trigger an order fill for the next Leg order
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }

            // The last fill of 1 brings the cumulative fill to four, so zero placed and four exit
            // are expected before the COMPLETED status check.
            order = fillOrder(order, thirdFillQty, controller, logger);
            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed after the third fill
                if (!verifyEntryAndExit(contingency, placedOrdersAfterThirdFill, 0, exitOrdersAfterThirdFill,
                        placedOrdersAfterThirdFill, 0, controller, logger)) {
                    return;
                }
            }

            //Verify order status is completed.
            if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) {
                return;
            }

            // After COMPLETED, the working orders for each leg contract are queried for this
            // account in PAPER mode, each query after one pause.
            pause();
            ObjectListView liveOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
                    account, TradingMode.PAPER, leg1);
            if (liveOrders == null) {
                return;
            }
            // Verify if the entry orders of the first leg are manual
            for (CVSOrder liveOrder : (Iterable<CVSOrder>) liveOrders) {
                // A null element ends the run without succeed. An empty list passes straight on to
                // the next leg.
                if(liveOrder == null) {
                    return;
                }
                // orderRelation classifies the live order against this contingency. Only ENTRY
                // orders go to verifyManual, and other roles are ignored.
                ContingencyRole role = contingency.orderRelation(liveOrder);
                if(role == ContingencyRole.ENTRY){
                    if(!verifyManual(liveOrder, logger)){
                        return;
                    }
                }
            }

            // The same query and ENTRY check repeat for leg2 and then leg3, sharing only the
            // account, the contingency and the liveOrders variable.
            pause();
            liveOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
                    account, TradingMode.PAPER, leg2);
            if (liveOrders == null) {
                return;
            }
            // Verify if the entry orders of the second leg are manual
            for (CVSOrder liveOrder : (Iterable<CVSOrder>) liveOrders) {
                if(liveOrder == null) {
                    return;
                }
                ContingencyRole role = contingency.orderRelation(liveOrder);
                if(role == ContingencyRole.ENTRY){
                    if(!verifyManual(liveOrder, logger)){
                        return;
                    }
                }
            }

            pause();
            liveOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
                    account, TradingMode.PAPER, leg3);
            if (liveOrders == null) {
                return;
            }
            // Verify if the entry orders of the third leg are manual
            for (CVSOrder liveOrder : (Iterable<CVSOrder>) liveOrders) {
                if(liveOrder == null) {
                    return;
                }
                ContingencyRole role = contingency.orderRelation(liveOrder);
                if(role == ContingencyRole.ENTRY){
                    if(!verifyManual(liveOrder, logger)){
                        return;
                    }
                }
            }

            // Successfully passed the test case
            succeed("passed");
        }
    }
