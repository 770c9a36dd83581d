/*
 * Exercises save and load of a four-leg spread-legger contingency in which every leg has quantity
 * one, so each fill of 1 moves one order from placed to exit. It creates the contingency, fills
 * the current first order, and saves the contingency to an XmlNode. It then fills the next order
 * and continues with the contingency loaded from that node for the remaining two fills and the
 * COMPLETED check. Expected placed counts are derived from the initial four by subtraction. Every
 * helper result is checked for null, and any failure returns before succeed.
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

public class SaveLoadFillScenario2 extends SpreadLeggerScenario {


        /**
         * The appendLog strings describe the steps as text only. execute does not read them, and
         * its checks use the constants it declares.
         */
        public SaveLoadFillScenario2() {
            super("I - trigger a save, fill the 2nd placed order, then load");
            appendLog("Placed formula: -ECL1- + ECL2- + ECL3- - ECL4-");
            appendLog("Verify: 10 placed (Sell 1, Buy 1, Buy 1, Sell 1)");
            appendLog("Fill 1st leg: +1");
            appendLog("Verify: 3 placed (Buy 1, Buy 1, Sell 1)");
            appendLog("Verify: Exit 1 filled");
            appendLog("Save");
            appendLog("Fill 2nd leg: +1");
            appendLog("Load");
            appendLog("Verify: 2 placed (Buy 1, Sell 1)");
            appendLog("Verify: Exit 2 filled");
            appendLog("Fill 3rd leg: +1");
            appendLog("Verify: Buy 1 placed");
            appendLog("Verify: Exit 3 filled");
            appendLog("Fill 4th leg: +1");
            appendLog("Verify: Buy 0 placed");
            appendLog("Verify: Exit 4 filled");
            appendLog("Verify: COMPLETED");

        }


        /**
         * Each round fetches the current first order, fills it, pauses three times and checks
         * counts. The save comes before the second fill and the load after it, so the last two
         * rounds and the status check run against the loaded contingency.
         */
        @Override
        protected void execute(final ContingencyController controller, final TestLogger logger) {
            // Placed instrument formula: -ECL1- + ECL2- + ECL3- - ECL4-
            final String placedFormula = "-ECL1- + ECL2- + ECL3- - ECL4-";

            // Load Leg instruments 1-4
            String leg1Name = "ECL1-";
            // Slots 0 to 3 supply the leg contracts when set. With none set, the formula becomes
            // "-ECL1- + ECL2- + ECL3- - ECL4-".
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
            final String placedFormulaNames = "-" + leg1Name + " + " + leg2Name + " + " + leg3Name + " - " + leg4Name;

            // SELL selects the ask branch of the price expression below.
            final Side placedAction = Side.SELL;
            final int priceBuffer = -50;   // price is 50 ticks in favorable direction
            final int legPriceBuffer = -20;    // leg buy or sell orders are 20 ticks unfavorable
            final boolean useBidPrices = false;

            // Leg order action, quantities, and qty filled prior to savings, and resulting quantities
            final int firstFillQty = 1;
            final int placedOrdersAfterAllInitiationOrders = 4;
            final int exitOrdersAfterFirstFill = 1;
            // The placed counts are chained. The first subtracts the first exit count, 4 - 1 = 3,
            // and the later ones subtract fill quantities: 3 - 1 = 2, 2 - 1 = 1, 1 - 1 = 0. The
            // exit counts are fixed at 1 to 4, so changing a fill quantity shifts the placed
            // counts but not the exits.
            final int placedOrdersAfterFirstFill = placedOrdersAfterAllInitiationOrders - exitOrdersAfterFirstFill;
            final int secondFillQty = 1;
            final int exitOrdersAfterSecondFill = 2;
            final int placedOrdersAfterSecondFill = placedOrdersAfterFirstFill - secondFillQty;
            final int thirdFillQty = 1;
            final int exitOrdersAfterThirdFill = 3;
            final int placedOrdersAfterThirdFill = placedOrdersAfterSecondFill - thirdFillQty;
            final int fourthFillQty = 1;
            final int exitOrdersAfterFourthFill = 4;
            final int placedOrdersAfterFourthFill = placedOrdersAfterThirdFill - fourthFillQty;

            AccountDescription account = loadAccount(controller, logger);
            if (account == null) {
                return;
            }

            Contract placedInstrument = loadContract(placedFormulaNames, controller, logger);
            if (placedInstrument == null) {
                return;
            }

            // Each leg is reloaded by name after the placed instrument, replacing the contract
            // taken from its slot.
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

            // Sides follow the coefficient signs: -1 SELL, +1 BUY, +1 BUY, -1 SELL, each with a
            // fifth argument of 1. The index order must match the placed list checked below.
            LegSpec leg1Spec = new LegSpec(this, leg1, Side.SELL, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "bd");
            LegSpec leg2Spec = new LegSpec(this, leg2, Side.BUY, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "ak");
            LegSpec leg3Spec = new LegSpec(this, leg3, Side.BUY, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "ak");
            LegSpec leg4Spec = new LegSpec(this, leg4, Side.SELL, account, 1, 1, 1, legPriceBuffer, OrderType.LIMIT, "bd");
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
            // ask - 0.50, and the inner assignment is replaced by this sum.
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
            // After three pauses, four is expected in both placed positions before any fill.
            if (!verifyEntryAndExit(contingency, placedOrdersAfterAllInitiationOrders, 0, 0, placedOrdersAfterAllInitiationOrders, 0, controller, logger)) {
                return;
            }
            //Trigger Leg order fill event for the leg1
            CVSOrder order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // Each placed order is paired with legSpecs at the same index, nulls are skipped, and
            // a side or quantity mismatch fails and returns.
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
            // The list is released after the loop and not used again.
            orders.release();

            // The first fill of 1 must leave three placed and one exit.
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
            // The save is taken once three placed and one exit were verified and the next order
            // was obtained. A null node ends the run before any fill.
            if (savedContingency == null) {
                return;
            }

            // Fill the order
            pause();
            // This fill of 1 comes after the save, so it is not part of the saved node when it is
            // taken.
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
            // This check runs on the loaded contingency and expects the counts after the second
            // fill, two placed and two exit. That means the fill made after saving must show in
            // the loaded state.
            if (!verifyEntryAndExit(contingency, placedOrdersAfterSecondFill, 0, exitOrdersAfterSecondFill, placedOrdersAfterSecondFill, 0, controller, logger)) {
                return;
            }

            // Trigger an order fill for the next Leg order
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // The third fill of 1 must leave one placed and three exit.
            order = fillOrder(order, thirdFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed 1/3
                if (!verifyEntryAndExit(contingency, placedOrdersAfterThirdFill, 0, exitOrdersAfterThirdFill, placedOrdersAfterThirdFill, 0, controller, logger)) {
                    return;
                }
            }

            // Trigger an order fill for the next Leg order
            order = waitForFirstOrder(contingency, controller, logger);
            if (order == null) {
                return;
            }
            // The fourth fill of 1 must leave zero placed and four exit, and only then is
            // COMPLETED checked.
            order = fillOrder(order, fourthFillQty, controller, logger);

            //Verify continging is working.
            pause();
            pause();
            pause();
            if (order == null) {
                return;
            } else {
                //Verify expected number of entry and exit orders are placed 0/4
                if (!verifyEntryAndExit(contingency, placedOrdersAfterFourthFill, 0,
                        exitOrdersAfterFourthFill, placedOrdersAfterFourthFill, 0, controller, logger)) {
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
