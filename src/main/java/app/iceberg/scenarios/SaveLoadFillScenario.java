/*
 * Runs a four-leg spread-legger contingency of one-lot legs, saves it to XML after the first fill,
 * loads it back, and finishes the remaining fills against the loaded copy. execute resolves the
 * leg names, loads the contracts, builds BUY-side order parameters from the range price and
 * creates the contingency. It then repeats a cycle of waitForFirstOrder, fillOrder, pauses and
 * verifyEntryAndExit. The handle for the second fill is taken from the original contingency before
 * the save, while every check after the load reads loadedContingency. The expected placed/exit
 * pairs are 4/0, 3/1, 2/2, 1/3 and 0/4, and any null or false from a helper ends the run without
 * succeed.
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
import CVS.xml.XmlNode;

/** H - Placed/exit 4, fill 1 exit 1, save, load, fill remaining legs. */
public class SaveLoadFillScenario extends SpreadLeggerScenario {

  /**
   * Registers the readable step list in order; execute never reads these strings, so they affect
   * only the description.
   */
  public SaveLoadFillScenario() {
    super("H - trigger a save/load after the 1st fill");
    addStep("Placed formula: ECL1- - ECL2- - ECL3- + ECL4-");
    addStep("Verify: 10 placed (Buy 1, Sell 1, Sell 1, Buy 1)");
    addStep("Fill 1st leg: +1");
    addStep("Verify: 3 placed (Sell 1, Sell 1, Buy 1)");
    addStep("Verify: Exit 1 filled");
    addStep("Save");
    addStep("Load");
    addStep("Fill 2nd leg: +1");
    addStep("Verify: 2 placed (Sell 1, Buy 1)");
    addStep("Verify: Exit 2 filled");
    addStep("Fill 3rd leg: +1");
    addStep("Verify: Buy 1 placed");
    addStep("Verify: Exit 3 filled");
    addStep("Fill 4th leg: +1");
    addStep("Verify: Buy 0 placed");
    addStep("Verify: Exit 4 filled");
    addStep("Verify: COMPLETED");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String formulaTemplate = "ECL1- - ECL2- - ECL3- + ECL4-";
    String leg1 = "ECL1-";
    // Each leg name keeps its literal default unless registry slots 0 to 3 hold a contract, whose
    // name is then used.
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
    // With no slots set, the rebuilt formula reads "ECL1- - ECL2- - ECL3- + ECL4-", and the root
    // contract is loaded from it.
    String formula = leg1 + " - " + leg2 + " - " + leg3 + " + " + leg4;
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
    boolean presentOnMonitor = false;
    int initialExits = 0;
    int firstFillCount = 1;
    // Each one-lot fill should lower placed by one and raise exits by one, so every expected
    // placed/exit pair sums to four.
    int initialPlaced = 4;
    int afterFirstFill = 3;
    int exitAfterFirst = 1;
    int secondFillCount = 1;
    int afterSecondFill = 2;
    int exitAfterSecondFill = 2;
    int thirdFillCount = 1;
    int afterThirdFill = 1;
    int exitAfterThirdFill = 3;
    int fourthFillCount = 1;
    int afterFourthFill = 0;
    int exitAfterFourthFill = 4;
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
    // Leg sides follow the formula signs, plus legs buying and minus legs selling, one lot each;
    // the array order is the comparison order used below.
    LegSpec legSpec1 = new LegSpec(this, contract1, Side.BUY, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, offset);
    LegSpec legSpec2 = new LegSpec(this, contract2, Side.SELL, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "bd");
    LegSpec legSpec3 = new LegSpec(this, contract3, Side.SELL, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "bd");
    LegSpec legSpec4 = new LegSpec(this, contract4, Side.BUY, accountDescription, orderQty,
        orderCount, orderSpread, legDistance, orderType, "ak");
    LegSpec[] expectedLegs = {legSpec1, legSpec2, legSpec3, legSpec4};
    PriceSnapshot rangePrices = loadRange(side, rootContract, controller, logger);
    if (rangePrices == null) {
      return;
    }
    // For BUY, the price is bid minus tickSize times rangeDistance: bid 100.0, tick 0.25 and
    // distance -50 give 100.0 + 12.5 = 112.5.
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
    // After three pauses the first check expects all four legs placed and no exits.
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
    // The one-lot first fill should leave 3 placed and 1 exit, checked on the original
    // contingency.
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
    // secondOrder comes from the original contingency before saving, and this same handle is
    // filled after the load.
    CVSOrder secondOrder = waitForFirstOrder(contingency, controller, logger);
    if (secondOrder == null) {
      return;
    }
    // The XML node returned by the save is the input to loadContingency; a null at either step
    // ends the run.
    XmlNode savedContingency = saveContingency(contingency, controller, logger);
    if (savedContingency == null) {
      return;
    }
    pause();
    OrderContingency loadedContingency = loadContingency(savedContingency, controller, logger);
    if (loadedContingency == null) {
      return;
    }
    pause();
    pause();
    pause();
    // After three pauses following the load, the pre-save order is filled, and the resulting 2
    // placed and 2 exits are read from loadedContingency rather than the original.
    CVSOrder filledSecond = fillOrder(secondOrder, secondFillCount, controller, logger);
    pause();
    pause();
    pause();
    if (filledSecond == null) {
      return;
    }
    if (!verifyEntryAndExit(loadedContingency, afterSecondFill, 0, exitAfterSecondFill,
        afterSecondFill, 0, controller, logger)) {
      return;
    }
    // The remaining orders are fetched from the loaded contingency, and the third and fourth fills
    // move the counts to 1/3 and then 0/4.
    CVSOrder thirdOrder = waitForFirstOrder(loadedContingency, controller, logger);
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
    if (!verifyEntryAndExit(loadedContingency, afterThirdFill, 0, exitAfterThirdFill,
        afterThirdFill, 0, controller, logger)) {
      return;
    }
    CVSOrder fourthOrder = waitForFirstOrder(loadedContingency, controller, logger);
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
    if (!verifyEntryAndExit(loadedContingency, afterFourthFill, 0, exitAfterFourthFill,
        afterFourthFill, 0, controller, logger)) {
      return;
    }
    // COMPLETED is required of the loaded contingency before succeed is called.
    if (!verifyStatus(loadedContingency, OrderState2.COMPLETED, controller, logger)) {
      return;
    }
    succeed("passed");
  }
}
