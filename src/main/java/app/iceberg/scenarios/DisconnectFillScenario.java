/*
 * Drives a four-leg spread-legger contingency through one-lot fills, with the second fill made
 * while the connection is down, and checks placed and exit counts after every step. execute
 * resolves the leg names, builds the formula and the expected LegSpec array, and prices the order
 * from the current range. It then creates the contingency and repeats a cycle of
 * waitForFirstOrder, fillOrder, pauses and verifyEntryAndExit until all four legs are filled. Any
 * helper that returns null or false ends execute at once, and succeed is reached only after the
 * final COMPLETED status check. Across the run the expected placed/exit pairs are 4/0, 3/1, 2/2,
 * 1/3 and 0/4, so their sum stays at four.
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

/** F - Placed/exit 4, fill 1 exit 1, disconnect, fill 2nd leg, reconnect, fill others. */
public class DisconnectFillScenario extends SpreadLeggerScenario {

  /**
   * Registers the readable step list in order; execute never reads these strings, so editing them
   * changes only the description.
   */
  public DisconnectFillScenario() {
    super("F - trigger a disconnect, fill the 2nd placed order, then reconnect");
    addStep("Placed formula: -ZC1- + ZC2- + ZC3- - ZC4-");
    addStep("Verify: 4 placed (Sell 1, Buy 1, Buy 1, Sell 1)");
    addStep("Fill 1st leg: +1");
    addStep("Verify: 3 placed (Buy 1, Buy 1, Sell 1)");
    addStep("Verify: Exit 1 filled");
    addStep("Disconnect");
    addStep("Fill 2nd leg: +1");
    addStep("Reconnect");
    addStep("Verify: 2 placed (Buy 1, Sell 1)");
    addStep("Verify: Exit 2 filled");
    addStep("Fill 3rd leg: +1");
    addStep("Verify: Sell 1 placed");
    addStep("Verify: Exit 3 filled");
    addStep("Fill 4th leg: +1");
    addStep("Verify: 0 placed");
    addStep("Verify: Exit 4 filled");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String formulaTemplate = "-ZC1- + ZC2- + ZC3- - ZC4-";
    String leg1 = "ZC1-";
    // Each leg name starts as a literal default and is replaced by the contract name held in
    // registry slots 0 to 3; a null slot keeps the default.
    Contract c1 = OrderSlotRegistry.getInstance().getSlot(0);
    if (c1 != null) {
      leg1 = c1.getName();
    }
    String leg2 = "ZC2-";
    Contract c2 = OrderSlotRegistry.getInstance().getSlot(1);
    if (c2 != null) {
      leg2 = c2.getName();
    }
    String leg3 = "ZC3-";
    Contract c3 = OrderSlotRegistry.getInstance().getSlot(2);
    if (c3 != null) {
      leg3 = c3.getName();
    }
    String leg4 = "ZC4-";
    Contract c4 = OrderSlotRegistry.getInstance().getSlot(3);
    if (c4 != null) {
      leg4 = c4.getName();
    }
    // The formula is rebuilt from the resolved names with fixed signs, so with no slots set it
    // reads "-ZC1- + ZC2- + ZC3- - ZC4-"; the root contract is loaded from this string.
    String formula = "-" + leg1 + " + " + leg2 + " + " + leg3 + " - " + leg4;
    Side side = Side.SELL;
    int orderQty = 1;
    int orderCount = 1;
    int orderSpread = 1;
    int legDistance = -20;
    OrderType orderType = OrderType.LIMIT;
    String offset = "bd";
    // rangeDistance counts ticks, because it is multiplied by the root contract's tick size when
    // the price is built below.
    int rangeDistance = -30;
    boolean presentOnMonitor = false;
    // Each one-lot fill should lower placed by one and raise exits by one, so every placed/exit
    // pair below sums to four.
    int initialExits = 0;
    int firstFillCount = 1;
    int initialPlaced = 4;
    int afterFirstFill = 3;
    int exitAfterFirst = 1;
    int secondFillCount = 1;
    int afterDisconnectFill = 2;
    int exitAfterDisconnectFill = 2;
    int thirdFillCount = 1;
    int afterThirdFill = 1;
    int exitAfterThirdFill = 3;
    int fourthFillCount = 1;
    int afterFourthFill = 0;
    int exitAfterFourthFill = 4;
    // Setup loads the account, the formula's root contract and each leg contract; a null from any
    // loader stops execute before anything is placed.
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
    // Leg sides follow the formula signs, with minus legs selling and plus legs buying, one lot
    // each; the array order is the order in which placed orders are compared later.
    LegSpec legSpec1 = new LegSpec(this, contract1, Side.SELL, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, offset);
    LegSpec legSpec2 = new LegSpec(this, contract2, Side.BUY, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "ak");
    LegSpec legSpec3 = new LegSpec(this, contract3, Side.BUY, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "ak");
    LegSpec legSpec4 = new LegSpec(this, contract4, Side.SELL, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "bd");
    LegSpec[] expectedLegs = {legSpec1, legSpec2, legSpec3, legSpec4};
    PriceSnapshot rangePrices = loadRange(side, rootContract, controller, logger);
    if (rangePrices == null) {
      return;
    }
    // With side fixed to SELL, the price is ask plus tickSize times rangeDistance: for example,
    // ask 100.0, tick 0.25 and distance -30 give 100.0 - 7.5 = 92.5.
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
    // The first count check comes only after three pauses, and it expects all four legs placed and
    // no exits.
    pause();
    pause();
    pause();
    if (!verifyEntryAndExit(contingency, initialPlaced, 0, initialExits, initialPlaced, 0,
        controller, logger)) {
      return;
    }
    // The first working order is captured before the placed list is checked, so it can be filled
    // straight after the check.
    CVSOrder firstOrder = waitForFirstOrder(contingency, controller, logger);
    if (firstOrder == null) {
      return;
    }
    ObjectList firstPlaced = fetchPlacedOrders(contingency, controller, logger);
    if (firstPlaced == null) {
      return;
    }
    // Each placed order must match the leg at the same index in side and total quantity; null
    // entries are skipped, and any mismatch fails the run and returns.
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
    // The list is released only after every entry has passed, and before any fill.
    firstPlaced.release();
    // Filling one lot of the first order should leave three placed and one exit.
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
    // The next order handle is fetched while still connected, so the fill made offline uses a
    // handle obtained before the disconnect.
    CVSOrder secondOrder = waitForFirstOrder(contingency, controller, logger);
    if (secondOrder == null) {
      return;
    }
    // If the disconnect fails, the run ends before any offline fill is tried.
    if (!disconnect(controller, logger)) {
      return;
    }
    pause();
    // This fill is made while disconnected; if it returns null, reconnect is still called with its
    // result ignored, so the run does not end with the connection down.
    CVSOrder filledSecond = fillOrder(secondOrder, secondFillCount, controller, logger);
    pause();
    pause();
    pause();
    if (filledSecond == null) {
      reconnect(controller, logger);
      return;
    }
    // Counts are checked only after reconnecting and three pauses; two placed and two exits means
    // the offline fill was counted.
    if (!reconnect(controller, logger)) {
      return;
    }
    pause();
    pause();
    pause();
    if (!verifyEntryAndExit(contingency, afterDisconnectFill, 0, exitAfterDisconnectFill,
        afterDisconnectFill, 0, controller, logger)) {
      return;
    }
    // The third and fourth fills repeat the same fetch, fill, pause and verify cycle, moving the
    // counts to 1/3 and then 0/4.
    CVSOrder thirdOrder = waitForFirstOrder(contingency, controller, logger);
    if (thirdOrder == null) {
      return;
    }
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
    CVSOrder fourthOrder = waitForFirstOrder(contingency, controller, logger);
    if (fourthOrder == null) {
      return;
    }
    CVSOrder filledFourth = fillOrder(fourthOrder, fourthFillCount, controller, logger);
    pause();
    pause();
    pause();
    if (filledFourth == null) {
      return;
    }
    if (!verifyEntryAndExit(contingency, afterFourthFill, 0, exitAfterFourthFill,
        afterFourthFill, 0, controller, logger)) {
      return;
    }
    // Beyond the counts, the contingency must also report COMPLETED before succeed is called.
    if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) {
      return;
    }
    succeed("passed");
  }
}
