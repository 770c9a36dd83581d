package CVS.order.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.AbstractOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * LMT - E - attach to replaced partial filled order, then fill order, then move market, fill trailing stop
 *
 *   Scenario attaches OCO with TRAILING STOP and SPLIT PROFITABLE EXIT exits.<br>
 *   Initial order is placed by using LIMIT category. This order is then partially filled and replaced.<br>
 *   After that OCO is attached to it. After that order is filled again, but not completelly.
 *   After that market is moved and trailing stop order is filled.<br>
 *
 * Notes:
 *
 *   SELL side (see side).<br>
 */
public class ReplacedPartialFillMoveTrailingStopFill extends OcoExitDescriptorBase {

  /**
   * public constructor.
   */
  public ReplacedPartialFillMoveTrailingStopFill() {
    // The step texts below describe the values used in execute; change both together when a size
    // or tick offset changes.
    super("LMT - E - attach to replaced partial filled order, then fill order, then move market, fill trailing stop");
    addStep("Order: Sell 20 @ASK + 100 ticks");
    addStep("Fill: +2");
    addStep("Replace: @ASK + 105 ticks");
    addStep("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
    addStep("Verify: Buy 18 unplaced (6 + 12)");
    addStep("Verify: Buy 0 placed");
    addStep("Verify: Buy 18 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    //
    addStep("Fill Order: +5");
    // Five more entry lots fill: unplaced drops from 6 + 12 to 5 + 8, and 1 + 4 become placed.
    addStep("Verify: Buy 13 unplaced (5 + 8)");
    addStep("Verify: Buy 5 placed (1 + 4)");
    addStep("Verify: Buy 18 STOP");
    addStep("Verify: Entry 5 filled");
    addStep("Verify: Exit 0 filled");
    //
    addStep("Move market away: -5 ticks");
    addStep("Move market closer: +5 ticks");
    //
    addStep("Fill Trailing Stop: +3");
    addStep("Verify: Buy 13 unplaced (5 + 8)");
    // Filling 3 stop lots gives the same counts as filling 3 profit lots: stop 15, placed 0 + 2,
    // unplaced unchanged at 13.
    addStep("Verify: Buy 2 placed (0 + 2)");
    addStep("Verify: Buy 15 STOP");
    addStep("Verify: Entry 5 filled");
    addStep("Verify: Exit 3 STOP filled");
  }


  /**
   * Runs the steps in order. Any helper returning null or false ends the scenario early, so
   * "passed" is logged only when all three checks succeed.
   */
  @Override
  protected void execute(ContingencyController cc, TestLogger logger) {
    // Used only when the registry has no primary contract.
    String name = "ECL1-";
    Contract contract1 = OrderSlotRegistry.getInstance().getPrimary();
    if (contract1 != null) {
      name = contract1.getName();
    }
    Side side = Side.SELL;
    // size4 = 3 stays within the 5 placed lots, so the trailing stop fill takes nothing from
    // unplaced.
    int size1=20,size2=2,size3=5,size4=3;// order and fill sizes
        
    int start_ticks1=100,start_ticks2=105; // distance from market in ticks for order and replace
    int trail_ticks1=170,profit_ticks1=150,profit_ticks2=170; // distance from market for OCO exit orders
    // verify
    int unplaced1=18,placed1=0,entryfilled1=0,exitfilled1=0,stop1=18,total1=18;
    int unplaced2=13,placed2=5,entryfilled2=5,exitfilled2=0,stop2=18,total2=18;
    // At each check, unplaced + placed + exit-filled equals the 18 attached lots, e.g. 13 + 2 + 3
    // here.
    int unplaced3=13,placed3=2,entryfilled3=5,exitfilled3=3,stop3=15,total3=18;
    //
    CVSOrder order1,order2=null;
    //
    AbstractOrder descriptor;
    OrderContingency oco_descriptor=null;
    OrderContingency exit_oco;
    //
    PricesController prices_controller;
    // =============
    // Main
    // =============
    if (loadAccount(cc,logger)==null){
      return;
    }
    // ------------------
    // Initialization
    // ------------------
    contract1 = loadContract(name,cc,logger);
    if (contract1==null) {
      return;
    }
    // ----------------------------------------
    // PricesController for contract1
    // ----------------------------------------    
    prices_controller = loadPricesController(side,contract1,cc,logger);
    if (prices_controller==null) {
      return;
    }
    prices_controller.sendPending();
    // ----------------------------------------
    // Current market snapshot related to contract1.
    // ----------------------------------------
    PriceSnapshot snapshot = prices_controller.createSnapshot();
    // This one snapshot prices the entry, the replace and every exit, so offsets ignore later
    // market moves.
    if (snapshot==null){
      return;
    }
    // Sell 20 @ask+100 ticks
    order1 = placeOrder(
      side,
      size1,
      contract1,
      (side==Side.BUY)?(snapshot.getDisplayBid()-contract1.getTickSize()*start_ticks1):(snapshot.getDisplayAsk()+contract1.getTickSize()*start_ticks1),
      cc,
      logger);
    // Only the SELL branches run. With an ask of 100.00 and a tick of 0.01, the entry is 101.00
    // and the replace is 101.05.
    if (order1==null) {
      return;
    }
    //
    // Fill order by +2
    order2 = fillOrder(order1,size2,cc,logger);
    // From here on the order returned by fillOrder is used, not order1.
    if (order2==null){
      return;
    }
    // Replace price.
    order2 = replaceOrderPrice(
      order2,
      (side==Side.BUY)?(snapshot.getDisplayBid()-contract1.getTickSize()*start_ticks2):(snapshot.getDisplayAsk()+contract1.getTickSize()*start_ticks2),
      cc,
      logger);
    if (order2==null) {
      return;
    }
    // Create OCO descriptor.
    descriptor = createStandardDescriptor(
        order2,
        (side==Side.BUY)?(snapshot.getDisplayAsk()-contract1.getTickSize()*trail_ticks1):(snapshot.getDisplayBid()+contract1.getTickSize()*trail_ticks1),
        (side==Side.BUY)?(snapshot.getDisplayAsk()+contract1.getTickSize()*profit_ticks1):(snapshot.getDisplayBid()-contract1.getTickSize()*profit_ticks1),
        (side==Side.BUY)?(snapshot.getDisplayAsk()+contract1.getTickSize()*profit_ticks2):(snapshot.getDisplayBid()-contract1.getTickSize()*profit_ticks2),
        snapshot.getLast());
    // For SELL the trailing stop is bid + 170 ticks, e.g. 101.69 for a bid of 99.99 and a tick of
    // 0.01.
    if (descriptor==null) {
      return;
    }
    oco_descriptor = attachContingency(descriptor,order2,cc,logger);
    // The OCO covers 18 lots because 2 of the 20 were filled before attaching.
    if (oco_descriptor==null) {
      return;
    }
    //
    // Verify.
    if (verifyEntryAndExit(oco_descriptor,total1,entryfilled1,exitfilled1,placed1+stop1,unplaced1,cc,logger)==false) {
      // The fifth argument is placed plus stop as one count.
      return;
    } 
    //
    // Fill order by size3=5
    if (fillOrder(order2,size3,cc,logger)==null) {
      return;
    }
    pause();
    // Verify.
    if (verifyEntryAndExit(oco_descriptor,total2,entryfilled2,exitfilled2,placed2+stop2,unplaced2,cc,logger)==false) {
      return;
    } 
    //
    // Move market
    //
    pause();
    // Five one-tick moves down, then five up, leave prices where they started. Two waits per tick
    // let the trailing stop follow each move.
    logger.log("Market: mkt = "+prices_controller.createSnapshot().getLast()+" start moving:");
    logger.indentIn();
    for (int n=0;n<5;n++) {
      // Move away.
      prices_controller.adjustPrices(-1);
      pause();
      pause();
      logger.log("Market moved away 1 tick. mkt = "+prices_controller.createSnapshot().getLast()+". Order replaced - following the market.");
    }
    for (int n=0;n<5;n++){
      // Move closer.
      prices_controller.adjustPrices(1);
      pause();
      pause();
      logger.log("Market moved closer 1 tick. mkt = "+prices_controller.createSnapshot().getLast()+". Order is waiting.");
    }
    logger.indentOut();
    logger.log("Market: mkt = "+prices_controller.createSnapshot().getLast()+" stop moving.");
    // Wait for everything.
    pause();
    pause();
    //
    // Fill trailing stop order.
    //
    // Get exit OCO
    exit_oco = fetchMember(oco_descriptor,OrderType.TRAILING_STOP_EXIT,cc,logger);
    // This is the trailing stop member of the OCO; null ends the scenario.
    if (exit_oco==null) {
      return;
    }
    // Get its order.
    order1 = waitForFirstOrder(exit_oco,cc,logger);
    // order1 is reused for the stop order; the entry order is no longer referenced.
    if (order1==null) {
      return;
    }
    // Fill it.
    order1 = fillOrder(order1,size4,cc,logger);
    if (order1==null) {
      return;
    }
    pause();
    // Verify.
    if (verifyEntryAndExit(oco_descriptor,total3,entryfilled3,exitfilled3,placed3+stop3,unplaced3,cc,logger)==false) {
      return;
    } 
    // =============
    // Completed
    // =============
    succeed("passed");
    // =================
    // Cleanup
    // =================
    prices_controller.cancelAll();
    // Cancellation runs only on the passing path; the two waits let it settle before execute
    // returns.
    pause();
    pause();
  }
  
}
