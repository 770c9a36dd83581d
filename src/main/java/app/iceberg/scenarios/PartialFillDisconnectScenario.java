/*
 * Runs a four-leg spread-legger contingency with leg quantities 1, 3, 1 and 2. It fills the first
 * leg, then the second leg in two partial fills (the first made while disconnected), then the
 * remaining legs normally. execute resolves the leg names, loads the contracts, builds BUY-side
 * order parameters from the range price and creates the contingency. It then repeats a cycle of
 * waitForFirstOrder, fillOrder, pauses and verifyEntryAndExit. Counts are in lots, and the
 * expected placed/exit pairs are 7/0, 6/1, 5/2, 3/4, 2/5 and 0/7, each summing to seven. Any null
 * or false from a helper ends execute without reaching succeed.
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

/** G - Placed/exit 7, fill 1 exit 1, disconnect, partial fill 2nd leg, reconnect, fill others. */
public class PartialFillDisconnectScenario extends SpreadLeggerScenario {

  /**
   * Registers the readable step list in order; execute never reads these strings, so they affect
   * only the description.
   */
  public PartialFillDisconnectScenario() {
    super("G - trigger a disconnect, partially fill the 2nd placed order, then reconnect");
    addStep("Placed formula: ECL1- - 3*ECL2- - ECL3- + 2*ECL4-");
    addStep("Verify: 4 placed (Buy 1, Sell 3, Sell 1, Buy 2)");
    addStep("Fill 1st leg: +1");
    addStep("Verify: 6 placed (Sell 3, Sell 1, Buy 2)");
    addStep("Verify: Exit 1 filled");
    addStep("Disconnect");
    addStep("Partial fill 2nd leg: +1");
    addStep("Reconnect");
    addStep("Verify: 5 placed (Sell 2, Sell 1, Buy 2)");
    addStep("Verify: Exit 2 filled");
    addStep("Partial fill 2nd leg: +2");
    addStep("Verify: 3 placed (Sell 1, Buy 2)");
    addStep("Verify: Exit 4 filled");
    addStep("Fill 3rd leg: +1");
    addStep("Verify: Buy 2 placed");
    addStep("Verify: Exit 5 filled");
    addStep("Fill 4th leg: +2");
    addStep("Verify: 0 placed");
    addStep("Verify: Exit 7 filled");
    addStep("Verify: COMPLETED");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String formulaTemplate = "ECL1- - 3*ECL2- - ECL3- + 2*ECL4-";
    String leg1 = "ECL1-";
    // Each leg name keeps its literal default unless registry slots 0 to 3 hold a contract, in
    // which case that contract's name is used.
    Contract c1 = OrderSlotRegistry.getInstance().getSlot(0);
    if (c1 != null) {
      leg1 = c1.getName();
    }
    String leg2 = "ECL2-";
    Contract c2 = OrderSlotRegistry.getInstance().getSlot(1);
    if (c2 != null) {
      leg2 = c2.getName();
    }
    String leg3 = "ECL3-";
    Contract c3 = OrderSlotRegistry.getInstance().getSlot(2);
    if (c3 != null) {
      leg3 = c3.getName();
    }
    String leg4 = "ECL4-";
    Contract c4 = OrderSlotRegistry.getInstance().getSlot(3);
    if (c4 != null) {
      leg4 = c4.getName();
    }
    // The coefficients 3 and 2 are written into the formula string, so with no slots set it reads
    // "ECL1- - 3*ECL2- - ECL3- + 2*ECL4-".
    String formula = leg1 + " - 3*" + leg2 + " - " + leg3 + " + 2*" + leg4;
    Side side = Side.BUY;
    int orderQty = 1;
    int orderCount = 1;
    int orderSpread = 1;
    int legDistance = -20;
    OrderType orderType = OrderType.LIMIT;
    String offset = "ak";
    // rangeDistance is a tick count, scaled by the root contract's tick size when the price is
    // built.
    int rangeDistance = -50;
    // The second leg's three lots are filled as one lot while disconnected, then two lots after
    // reconnecting; 1 + 2 must equal the 3 given to legSpec2.
    int firstPartialQty1 = 1;
    int firstPartialQty2 = 2;
    boolean presentOnMonitor = false;
    int initialExits = 0;
    int firstFillCount = 1;
    // initialPlaced is the total lots across all legs, 1 + 3 + 1 + 2 = 7, and each later
    // placed/exit pair keeps that total.
    int initialPlaced = 7;
    int afterFirstFill = 6;
    int exitAfterFirst = 1;
    int afterFirstPartial = 5;
    int exitAfterFirstPartial = 2;
    int afterSecondPartial = 3;
    int exitAfterSecondPartial = 4;
    int thirdFillCount = 1;
    int afterThirdFill = 2;
    int exitAfterThirdFill = 5;
    int finalFillCount = 2;
    int afterFinalFill = 0;
    int finalExit = 7;
    // Setup loads the account, the root formula contract and each leg contract; a null from any
    // loader ends the run before anything is placed.
    AccountDescription accountDescription = loadAccount(controller, logger);
    if (accountDescription == null) {
      return;
    }
    Contract rootContract = loadContract(formula, controller, logger);
    if (rootContract == null) {
      return;
    }
    Contract contract1 = loadContract(leg1, controller, logger);
    if (contract1 == null) {
      return;
    }
    Contract contract2 = loadContract(leg2, controller, logger);
    if (contract2 == null) {
      return;
    }
    Contract contract3 = loadContract(leg3, controller, logger);
    if (contract3 == null) {
      return;
    }
    Contract contract4 = loadContract(leg4, controller, logger);
    if (contract4 == null) {
      return;
    }
    // Leg quantities mirror the formula coefficients (1, 3, 1, 2) and sides follow the signs; the
    // check below compares these quantities with each placed order's total quantity.
    LegSpec legSpec1 = new LegSpec(this, contract1, Side.BUY, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, offset);
    LegSpec legSpec2 = new LegSpec(this, contract2, Side.SELL, accountDescription, 3,
        orderCount, orderSpread, legDistance, orderType, "bd");
    LegSpec legSpec3 = new LegSpec(this, contract3, Side.SELL, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "bd");
    LegSpec legSpec4 = new LegSpec(this, contract4, Side.BUY, accountDescription, 2,
        orderCount, orderSpread, legDistance, orderType, "ak");
    LegSpec[] expectedLegs = {legSpec1, legSpec2, legSpec3, legSpec4};
    PriceSnapshot rangePrices = loadRange(side, rootContract, controller, logger);
    if (rangePrices == null) {
      return;
    }
    // For BUY, the price is bid minus tickSize times rangeDistance, which is 50 ticks above the
    // bid: bid 100.0 with tick 0.25 gives 100.0 + 12.5 = 112.5.
    SpreadLeggerDescriptor orderParams = buildOrderParams(side, rootContract,
        side == Side.BUY
            ? rangePrices.getDisplayBid() - rootContract.getTickSize() * rangeDistance
            : rangePrices.getDisplayAsk() + rootContract.getTickSize() * rangeDistance,
        presentOnMonitor, expectedLegs);
    if (orderParams == null) {
      return;
    }
    OrderContingency contingency = createContingency(accountDescription, orderParams, controller,
        logger);
    if (contingency == null) {
      return;
    }
    pause();
    pause();
    pause();
    // After three pauses the first check expects all seven lots placed and no exits.
    if (!verifyEntryAndExit(contingency, initialPlaced, 0, initialExits, initialPlaced, 0,
        controller, logger)) {
      return;
    }
    // The first working order is captured before the placed list is checked, so it can be filled
    // right after.
    CVSOrder firstOrder = waitForFirstOrder(contingency, controller, logger);
    if (firstOrder == null) {
      return;
    }
    ObjectList firstPlaced = fetchPlacedOrders(contingency, controller, logger);
    if (firstPlaced == null) {
      return;
    }
    // Each placed order must match the leg at the same index in side and total quantity; null
    // entries are skipped, and a mismatch fails the run and returns.
    int index = 0;
    while (index < firstPlaced.size()) {
      CVSOrder placed = (CVSOrder) firstPlaced.get(index);
      if (placed != null) {
        if (placed.getBuySell() != expectedLegs[index].side) {
          fail("placed order does not match its leg: " + placed);
          return;
        }
        if (placed.getTotalQty() != expectedLegs[index].quantity) {
          fail("placed order does not match its leg: " + placed);
          return;
        }
      }
      index++;
    }
    firstPlaced.release();
    // A one-lot fill completes leg one, so the next check expects 6 placed and 1 exit.
    CVSOrder filledFirst = fillOrder(firstOrder, firstFillCount, controller, logger);
    pause();
    pause();
    pause();
    if (filledFirst == null) {
      return;
    }
    if (!verifyEntryAndExit(contingency, afterFirstFill, 0, exitAfterFirst, afterFirstFill, 0,
        controller, logger)) {
      return;
    }
    // The second-leg order handle is taken while still connected, before the disconnect.
    CVSOrder secondOrder = waitForFirstOrder(contingency, controller, logger);
    if (secondOrder == null) {
      return;
    }
    // If the disconnect fails, the run ends before the partial fill.
    if (!disconnect(controller, logger)) {
      return;
    }
    pause();
    // Only one of the second order's three lots is filled offline, followed by a single pause; if
    // the fill returns null, reconnect is still called with its result ignored.
    CVSOrder filledPartial = fillOrder(secondOrder, firstPartialQty1, controller, logger);
    pause();
    if (filledPartial == null) {
      reconnect(controller, logger);
      return;
    }
    // Counts are checked only after reconnecting and three pauses: 5 placed and 2 exits shows the
    // offline lot was counted.
    if (!reconnect(controller, logger)) {
      return;
    }
    pause();
    pause();
    pause();
    if (!verifyEntryAndExit(contingency, afterFirstPartial, 0, exitAfterFirstPartial,
        afterFirstPartial, 0, controller, logger)) {
      return;
    }
    // The working order is fetched again instead of reusing secondOrder, and its remaining two
    // lots are filled, giving 3 placed and 4 exits.
    CVSOrder partialOrder2 = waitForFirstOrder(contingency, controller, logger);
    if (partialOrder2 == null) {
      return;
    }
    CVSOrder filledPartial2 = fillOrder(partialOrder2, firstPartialQty2, controller, logger);
    pause();
    pause();
    pause();
    if (filledPartial2 == null) {
      return;
    }
    if (!verifyEntryAndExit(contingency, afterSecondPartial, 0, exitAfterSecondPartial,
        afterSecondPartial, 0, controller, logger)) {
      return;
    }
    CVSOrder thirdOrder = waitForFirstOrder(contingency, controller, logger);
    if (thirdOrder == null) {
      return;
    }
    // Leg three's single lot moves the counts to 2 placed and 5 exits.
    CVSOrder filledThird = fillOrder(thirdOrder, thirdFillCount, controller, logger);
    pause();
    pause();
    pause();
    if (filledThird == null) {
      return;
    }
    if (!verifyEntryAndExit(contingency, afterThirdFill, 0, exitAfterThirdFill, afterThirdFill, 0,
        controller, logger)) {
      return;
    }
    CVSOrder finalOrder = waitForFirstOrder(contingency, controller, logger);
    if (finalOrder == null) {
      return;
    }
    // The final two-lot fill of leg four should clear placed to zero with seven exits.
    CVSOrder filledFinal = fillOrder(finalOrder, finalFillCount, controller, logger);
    pause();
    pause();
    pause();
    if (filledFinal == null) {
      return;
    }
    if (!verifyEntryAndExit(contingency, afterFinalFill, 0, finalExit, afterFinalFill, 0,
        controller, logger)) {
      return;
    }
    // The contingency must report COMPLETED after the counts pass, or succeed is not reached.
    if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) {
      return;
    }
    succeed("passed");
  }
}
