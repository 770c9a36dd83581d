/*
 * Runs a four-leg spread-legger contingency through a save, a partial fill and a load, then fills
 * the remaining orders until COMPLETED. The contingency starts with a total leg quantity of seven.
 * It fills the current first order once, saves the contingency to an XmlNode, fills again, and
 * then replaces the contingency variable with the one loaded from that node, so every later check
 * reads the restored object. The expected counts are constants in which placed equals seven minus
 * the cumulative fill and exit equals the cumulative fill. Any null helper result or failed check
 * returns before succeed.
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

public class PartialFillSaveLoadScenario extends SpreadLeggerScenario {

        /**
         * The appendLog lines record the intended steps as text only. execute checks its own
         * constants, not these strings.
         */
        public PartialFillSaveLoadScenario() {
            super("J - trigger a save, partially fill the 2nd placed order, then load");
            appendLog("Placed formula: -ECL1- + 3*ECL2- + ECL3- - 2*ECL4-");
            appendLog("Verify: 4 placed (Sell 1, Buy 3, Buy 1, Sell 2)");
            appendLog("Fill 1st leg: +1");
            appendLog("Verify: 6 placed (Buy 3, Buy 1, Sell 2)");
            appendLog("Verify: Exit 1 filled");
            appendLog("Disconnect");
            appendLog("Partial fill 2nd leg: +1");
            appendLog("Reconnect");
            appendLog("Verify: 5 placed (Buy 2, Buy 1, Sell 2)");
            appendLog("Verify: Exit 2 filled");
            appendLog("Partial fill 2nd leg: +2");
            appendLog("Verify: 3 placed (Buy 1, Sell 2)");
            appendLog("Verify: Exit 4 filled");
            appendLog("Fill 3rd leg: +1");
            appendLog("Verify: Sell 2 placed");
            appendLog("Verify: Exit 5 filled");
            appendLog("Fill 4th leg: +2");
            appendLog("Verify: 0 placed");
            appendLog("Verify: Exit 7 filled");

        }

        /**
         * The fill rounds run strictly in sequence. Each round fetches the current first order,
         * fills it, pauses three times, and then checks counts, with the save taken before the
         * second fill and the load after it.
         */
        @Override
        protected void execute(final ContingencyController controller, final TestLogger logger) {
            // Placed instrument formula: -ECL1- + 3*ECL2- + ECL3- - 2*ECL4-
            final String placedFormula = "-ECL1- + 3*ECL2- + ECL3- - 2*ECL4-";

            // Load Leg instruments 1-4
            String leg1Name = "ECL1-";
            // Slots 0 to 3 supply the leg contracts when set. With every slot empty, the formula
            // becomes "-ECL1- + 3*ECL2- + ECL3- - 2*ECL4-".
            Contract leg1 = OrderSlotRegistry.getInstance().getSlot(0);
            if (leg1 != null){leg1Name = leg1.getName();}
            String leg2Name = "ECL2-";
            Contract leg2 = OrderSlotRegistry.getInstance().getSlot(1);
            if (leg2 != null){leg2Name = leg2.getName();}
            String leg3Name = "ECL3-";
            Contract leg3 = OrderSlotRegistry.getInstance().getSlot(2);
            if (leg3 != null){leg3Name = leg3.getName();}
            String leg4Name = "ECL4-";
            Contract leg4 = OrderSlotRegistry.getInstance().getSlot(3);
            if (leg4 != null){leg4Name = leg4.getName();}

            // Placed instrument formula based on actual leg instruments:
            final String placedFormulaNames = "-" + leg1Name + " + 3*" + leg2Name + " + " + leg3Name + " - 2*" + leg4Name;

            // SELL selects the ask branch of the price expression below.
            final Side placedAction = Side.SELL;
            final int priceBuffer = -50;   // price is 50 ticks in favorable direction
            final int legPriceBuffer = -20;    // leg buy or sell orders are 20 ticks unfavorable
            final int secondFillQty = 1;
            final int thirdFillQty =  2;
            final boolean useBidPrices = false;

            // Leg order quantities filled and resulting numbers of placed and exit orders
            final int firstFillQty = 1;
            // The fills are applied in the order first to fifth: 1, 1, 2, 1, 2. Cumulative fills
            // of 1, 2, 4, 5 and 7 give placed counts 6, 5, 3, 2 and 0 and exit counts 1, 2, 4, 5
            // and 7. Each pair sums to the initial seven, which is the leg quantities 1+3+1+2.
            final int placedOrdersAfterAllInitiationOrders = 7;
            final int exitOrdersAfterFirstFill = 1;
            final int placedOrdersAfterFirstFill = 6;
            final int exitOrdersAfterSecondFill = 2;
            final int placedOrdersAfterSecondFill = 5;
            final int exitOrdersAfterThirdFill = 4;
            final int fourthFillQty = 1;
            final int placedOrdersAfterThirdFill = 3;
            final int exitOrdersAfterFourthFill = 5;
            final int fifthFillQty = 2;
            final int placedOrdersAfterFourthFill = 2;
            final int exitOrdersAfterFifthFill = 7;
            final int placedOrdersAfterFifthFill = 0;

            AccountDescription account = loadAccount(controller, logger);
            if (account == null) {
                return;
            }

            Contract placedInstrument = loadContract(placedFormulaNames, controller, logger);
            if (placedInstrument == null) {
                return;
            }

            // Each leg is reloaded by name, replacing the contract taken from its slot. The placed
            // instrument above was already resolved from those names.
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

            leg4 = loadContract(leg4Name, controller, logger);
            if (leg4 == null) {
                return;
            }

            // Sides follow the coefficient signs and the fifth argument their magnitudes: -1 SELL,
            // +3 BUY, +1 BUY, -2 SELL. The index order must match the fetched placed list.
            LegSpec leg1Spec = new LegSpec(this, leg1, Side.SELL, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "bd");
            LegSpec leg2Spec = new LegSpec(this, leg2, Side.BUY, account, 3, 1, 1, legPriceBuffer, OrderType.LIMIT, "ak");
            LegSpec leg3Spec = new LegSpec(this, leg3, Side.BUY, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "ak");
            LegSpec leg4Spec = new LegSpec(this, leg4, Side.SELL, account, 2, 1, 1, legPriceBuffer, OrderType.LIMIT, "bd");
            final LegSpec[] legSpecs = new LegSpec[]{leg1Spec, leg2Spec, leg3Spec, leg4Spec};

            PriceSnapshot placedPriceSnapshot = loadRange(placedAction, placedInstrument, controller, logger);
            if (placedPriceSnapshot == null) {
                return;
            }
            // Placed order price is either bid minus bufferTicks (if BUY) or ask plus bufferTicks (if SELL)
            double placedPriceSpaceTicks = placedAction == Side.BUY ? placedPriceSnapshot.getDisplayBid()
                    - (placedPriceSpaceTicks = placedInstrument.getTickSize() * priceBuffer)
                    : placedPriceSnapshot.getDisplayAsk() + (placedPriceSpaceTicks = placedInstrument.getTickSize() * priceBuffer);

            // With SELL, the price above is ask + tickSize * -50. For a tick size of 0.01 that is
            // ask - 0.50, and the inner assignment is overwritten by this sum.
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
            // After three pauses, seven is expected in both placed positions before any fill.
            if (!verifyEntryAndExit(contingency, placedOrdersAfterAllInitiationOrders, 0, 0, placedOrdersAfterAllInitiationOrders, 0, controller, logger)) {
                return;
            }
            //Trigger Leg order fill event for the leg1
            CVSOrder order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // Orders are compared with legSpecs position by position, nulls are skipped, and a
            // side or quantity mismatch fails and returns.
            ObjectList orders = fetchPlacedOrders(contingency, controller, logger);
            if (orders == null) {
                return;
            }
            //Verify each placed order matches its leg specification.
            for (int i = 0; i < orders.size(); i++) {
                CVSOrder placedOrder = (CVSOrder) orders.get(i);
                if (placedOrder != null) {
                    if (placedOrder.getBuySell() != legSpecs[i].side || placedOrder.getTotalQty() != legSpecs[i].quantity) {
                        fail("placed order does not match its leg: " + placedOrder);
                        return;
                    }
                }
            }
            // The list is released after the comparison and is not used again.
            orders.release();

            // The first fill of 1 must leave six placed and one exit.
            order = fillOrder(order, firstFillQty, controller, logger);
            //Verify continging is working.
            pause();
            pause();
            pause();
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

            // Test save/load
            XmlNode savedContingency = saveContingency(contingency, controller, logger);
            // The save is taken after the six-placed, one-exit check passed and after the next
            // order was obtained. A null result stops the run before any further fill.
            if (savedContingency == null) {
                return;
            }

            // Fill the order
            pause();
            // This partial fill of 1 happens after the save. The check after loading still expects
            // five placed and two exit, so the restored contingency has to reflect this fill.
            order = fillOrder(order, secondFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            // A null fill result returns before the saved node is loaded.
            if (order == null) {
                return;
            }

            // Load the saved contingency
            contingency = loadContingency(savedContingency, controller, logger);
            if (contingency == null) {
                return;
            }

            //Verify continging is working.
            pause();
            pause();
            pause();

            // From the load onward, contingency refers to the restored object. This check expects
            // the post-second-fill counts on it after three more pauses.
            if (!verifyEntryAndExit(contingency, placedOrdersAfterSecondFill, 0, exitOrdersAfterSecondFill, placedOrdersAfterSecondFill, 0, controller, logger)) {
                return;
            }

            // Trigger an order fill for the next Leg order Partial fill
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // A fill of 2 brings the cumulative fill to four, which is expected to leave three
            // placed and four exit.
            order = fillOrder(order, thirdFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed 3/4
                if (!verifyEntryAndExit(contingency, placedOrdersAfterThirdFill, 0, exitOrdersAfterThirdFill,
                        placedOrdersAfterThirdFill, 0, controller, logger)) {
                    return;
                }
            }

            // Trigger an order fill for the next Leg order
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // A fill of 1 brings the cumulative fill to five: two placed, five exit.
            order = fillOrder(order, fourthFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed 2/5
                if (!verifyEntryAndExit(contingency, placedOrdersAfterFourthFill, 0, exitOrdersAfterFourthFill, placedOrdersAfterFourthFill, 0, controller, logger)) {
                    return;
                }
            }

            // Trigger an order fill for the next Leg order
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // The last fill of 2 reaches seven: zero placed and seven exit, checked before the
            // COMPLETED status.
            order = fillOrder(order, fifthFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed 0/7
                if (!verifyEntryAndExit(contingency, placedOrdersAfterFifthFill, 0,
                        exitOrdersAfterFifthFill, placedOrdersAfterFifthFill, 0, controller, logger)) {
                    return;
                }
            }

            //Verify order status is completed.
            if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) {
                return;
            }

            // Successfully passed the test case
            succeed("passed");
        }


    }
