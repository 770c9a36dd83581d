/*
 * Runs a 13-lot scale-in-by-increment ladder (5 + 5 + 3) and feeds it fills smaller than its
 * slices, checking after each one that the placed and filled sizes move by exactly the filled
 * amount. Each cycle fetches the first placed order, verifies the sizes left by the previous fill,
 * then fills that order and pauses. The fill sizes 4, 1, 2, 1, 2, 3 add up to 13, so the ladder
 * ends with nothing placed and COMPLETE_FILLED. Any null or false result makes execute return
 * without calling succeed.
 */
package CVS.q.u.J.a.a.increment;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.LadderOrder;
import CVS.orderentry2.AccountDescription;

/**
 * Scale-in by Increment with a chain of partial fills on the placed orders;
 * the placed and filled quantities are verified before each fill.
 */
public class IncrementPartialFillsScenario extends ScaleInLevelTestBase
{
  public IncrementPartialFillsScenario()
  {
    // These lines are literal text; the checked numbers come only from the constants in execute.
    super( "Increment - D - create partial fills on the placed orders" );
    appendLog( "Placed new Scale-in by Increment: Buy 13, incremental qty = 5, incremental offset = 2" );
    appendLog( "Verify: Buy 13 placed (5 + 5 + 3)" );
    appendLog( "Verify: Exit 0 filled" );
    appendLog( "Partial fill 1st order: +4" );
    appendLog( "Verify: Buy 9 placed (1 + 5 + 3)" );
    appendLog( "Verify: Exit 4 filled" );
    appendLog( "Partial fill 1st order: +1" );
    appendLog( "Verify: Buy 8 placed (5 + 3)" );
    appendLog( "Verify: Exit 5 filled" );
    appendLog( "Partial fill 2nd order: +2" );
    appendLog( "Verify: Buy 6 placed (3 + 3)" );
    appendLog( "Verify: Exit 7 filled" );
    appendLog( "Partial fill 2nd order: +1" );
    appendLog( "Verify: Buy 5 placed (2 + 3)" );
    appendLog( "Verify: Exit 8 filled" );
    appendLog( "Partial fill 2nd order: +2" );
    appendLog( "Verify: Buy 3 placed" );
    appendLog( "Verify: Exit 10 filled" );
    appendLog( "Fill 3rd order: +3" );
    appendLog( "Verify: 0 placed" );
    appendLog( "Verify: Exit 13 filled" );
    appendLog( "Verify: COMPLETED" );
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger)
  {
    String muPrefix = "QM1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    if (primaryContract != null)
      muPrefix = primaryContract.getName();

    Side leg                          = Side.BUY;
    int totalSize                     = 13;
    int orderSize                     = 5;
    int buyPriceOffset                = 2;
    int partial_order_0               = 4;
    int partial_order_1               = 1;
    int partial_order_2               = 2;
    // The partial sizes are used in order 4, 1, 2, 1, and then partial_order_2 is used again for
    // the fifth fill of 2.
    int partial_order_3               = 1;
    int pricePositionTicks            = 20;
    int statusExitFilled_0            = 0;
    int statusEntrySize_1             = 13;
    int statusExitFilled_1            = 4;
    int statusEntrySize_2             = 9;
    int statusExitFilled_2            = 5;
    int statusEntrySize_3             = 8;
    int statusExitFilled_3            = 7;
    int statusEntrySize_4             = 6;
    int statusExitFilled_4            = 8;
    int statusEntrySize_5             = 5;
    int statusExitFilled_5            = 10;
    int fillOrder_2                   = 3;
    int statusEntrySize_6             = 3;
    int statusExitFilled_6            = 13;
    // Placed and filled sizes trace the fills: 13/0, 9/4, 8/5, 6/7, 5/8, 3/10, 0/13. Each placed
    // size is 13 minus the filled size, and that invariant must hold if any fill size changes.
    int statusEntrySize_7             = 0;

    AccountDescription account = loadAccount(controller, logger);
    if (account == null) return;
    Contract contract = loadContract(muPrefix, controller, logger);
    if (contract == null) return;
    PriceSnapshot range = loadRange(leg, contract, controller, logger);
    if (range == null) return;

    // With a bid of 80.00 and a tick of 0.5, the price is 80.00 - 0.5 * 20 = 70.00; a sell would
    // add the 20 ticks to the ask.
    double priceDown = ( leg == Side.BUY ?
                         range.getDisplayBid() - contract.getTickSize()*pricePositionTicks :
                         range.getDisplayAsk() + contract.getTickSize()*pricePositionTicks );
    // totalSize 13, orderSize 5 and offset 2 are passed in that order, giving two full 5-lots and
    // a 3-lot remainder.
    LadderOrder ladderOrder = newScaleInIncrementDescriptor(account, leg, contract, totalSize, orderSize, buyPriceOffset, priceDown);
    if (ladderOrder == null) return;

    OrderContingency ladder = createContingency(account, ladderOrder, controller, logger);
    if (ladder == null) return;
    // This first check runs before any order is fetched; every later check runs after the first
    // placed order is looked up.
    if (!verifyEntryAndExit(ladder, statusEntrySize_1, 0, statusExitFilled_0, statusEntrySize_1, 0, controller, logger)) return;

    CVSOrder placed_0 = waitForFirstOrder(ladder, controller, logger);
    if (placed_0 == null) return;
    // A fill of 4 on a 5-lot leaves 1 on that order, so the next fill of 1 completes the first
    // slice.
    CVSOrder fill_0 = fillOrder(placed_0, partial_order_0, controller, logger);
    // pause runs before the null check, so it also happens when the fill returned null.
    pause();
    if (fill_0 == null) return;

    // The first placed order is looked up again every cycle, so a partially filled order is hit
    // again until it is complete, and then the next order takes its place.
    CVSOrder placed_1 = waitForFirstOrder(ladder, controller, logger);
    if (placed_1 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_2, 0, statusExitFilled_1, statusEntrySize_2, 0, controller, logger)) return;
    CVSOrder fill_1 = fillOrder(placed_1, partial_order_1, controller, logger);
    pause();
    if (fill_1 == null) return;

    CVSOrder placed_2 = waitForFirstOrder(ladder, controller, logger);
    if (placed_2 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_3, 0, statusExitFilled_2, statusEntrySize_3, 0, controller, logger)) return;
    // Fill of 2 on the second 5-lot: placed drops from 8 to 6 and filled rises from 5 to 7.
    CVSOrder fill_2 = fillOrder(placed_2, partial_order_2, controller, logger);
    pause();
    if (fill_2 == null) return;

    CVSOrder placed_3 = waitForFirstOrder(ladder, controller, logger);
    if (placed_3 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_4, 0, statusExitFilled_3, statusEntrySize_4, 0, controller, logger)) return;
    CVSOrder fill_3 = fillOrder(placed_3, partial_order_3, controller, logger);
    pause();
    if (fill_3 == null) return;

    CVSOrder placed_4 = waitForFirstOrder(ladder, controller, logger);
    if (placed_4 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_5, 0, statusExitFilled_4, statusEntrySize_5, 0, controller, logger)) return;
    // This second fill of 2 brings the second slice to 2 + 1 + 2 = 5, leaving only the 3-lot
    // placed.
    CVSOrder fill_4 = fillOrder(placed_4, partial_order_2, controller, logger);
    pause();
    if (fill_4 == null) return;

    CVSOrder placed_5 = waitForFirstOrder(ladder, controller, logger);
    if (placed_5 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_6, 0, statusExitFilled_5, statusEntrySize_6, 0, controller, logger)) return;
    // fillOrder_2 is 3, exactly the size of the last slice, so this fill empties the ladder.
    CVSOrder fill_5 = fillOrder(placed_5, fillOrder_2, controller, logger);
    pause();
    if (fill_5 == null) return;

    // All 13 must be filled with nothing placed before COMPLETE_FILLED is checked.
    if (!verifyEntryAndExit(ladder, statusEntrySize_7, 0, statusExitFilled_6, statusEntrySize_7, 0, controller, logger)) return;
    if (!verifyStatus(ladder, OrderState2.COMPLETE_FILLED, controller, logger)) return;
    succeed( "passed" );
  }
}
