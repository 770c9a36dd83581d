/*
 * Runs a scale-in-by-increment contingency whose total of 10 does not divide evenly into 4-lots,
 * so the last slice holds only the remainder of 2. It builds the ladder 20 ticks below the bid and
 * then repeats three times: fetch the first placed order, fill it, pause, and check the placed and
 * filled sizes. The fills are 4, 4 and then 2, matching the slice sizes. Any null or false result
 * makes execute return without calling succeed.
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
 * Scale-in by Increment where the last qty is NOT a multiple of the
 * incremental qty (10 = 4 + 4 + 2).
 */
public class IncrementLastQtyNotEqualScenario extends ScaleInLevelTestBase
{
  public IncrementLastQtyNotEqualScenario()
  {
    // These are literal strings; editing totalSize or orderSize in execute does not update them.
    super( "Increment - B - last qty is not equal to the incremental qty" );
    appendLog( "Placed new Scale-in by Increment: Buy 10, incremental qty = 4, incremental offset = 3" );
    appendLog( "Verify: Buy 10 placed (4 + 4 + 2)" );
    appendLog( "Verify: Exit 0 filled" );
    appendLog( "Fill 1st order: +4" );
    appendLog( "Verify: Buy 6 placed (4 + 2)" );
    appendLog( "Verify: Exit 4 filled" );
    appendLog( "Fill 2nd order: +4" );
    appendLog( "Verify: Buy 2 placed" );
    appendLog( "Verify: Exit 8 filled" );
    appendLog( "Fill 3rd order: +2" );
    appendLog( "Verify: 0 placed" );
    appendLog( "Verify: Exit 10 filled" );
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
    int totalSize                     = 10;
    int orderSize                     = 4;
    int buyPriceOffset                = 3;
    int pricePositionTicks            = 20;
    int statusExitFilled_0            = 0;
    int fillOrder_1                   = 4;
    int statusEntrySize_1             = 10;
    int statusExitFilled_1            = 4;
    int fillOrder_2                   = 4;
    int statusEntrySize_2             = 6;
    int statusExitFilled_2            = 8;
    // The third fill is the remainder, 10 - 4 - 4 = 2. Filling 4 here would ask for more than the
    // last slice holds.
    int fillOrder_3                   = 2;
    int statusEntrySize_3             = 2;
    int statusExitFilled_3            = 10;
    // The expected placed sizes run 10, 6, 2, 0 against filled sizes of 0, 4, 8, 10, so each pair
    // sums to 10.
    int statusEntrySize_4             = 0;

    AccountDescription account = loadAccount(controller, logger);
    if (account == null) return;
    Contract contract = loadContract(muPrefix, controller, logger);
    if (contract == null) return;
    PriceSnapshot range = loadRange(leg, contract, controller, logger);
    if (range == null) return;

    // A bid of 100.00 with a tick of 0.25 gives 100.00 - 5.00 = 95.00; a sell would be priced 20
    // ticks above the ask.
    double priceDown = ( leg == Side.BUY ?
                         range.getDisplayBid() - contract.getTickSize()*pricePositionTicks :
                         range.getDisplayAsk() + contract.getTickSize()*pricePositionTicks );
    // totalSize 10, orderSize 4 and offset 3 are passed in that order. With 10 = 4 + 4 + 2, the
    // ladder has a short final slice.
    LadderOrder ladderOrder = newScaleInIncrementDescriptor(account, leg, contract, totalSize, orderSize, buyPriceOffset, priceDown);
    if (ladderOrder == null) return;

    OrderContingency ladder = createContingency(account, ladderOrder, controller, logger);
    if (ladder == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_1, 0, statusExitFilled_0, statusEntrySize_1, 0, controller, logger)) return;

    // The first placed order is looked up again after every fill, so each fill hits whichever
    // order is first at that point.
    CVSOrder placed_0 = waitForFirstOrder(ladder, controller, logger);
    if (placed_0 == null) return;
    CVSOrder fill_0 = fillOrder(placed_0, fillOrder_1, controller, logger);
    // The pause comes before the null check, so it also runs after a failed fill.
    pause();
    if (fill_0 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_2, 0, statusExitFilled_1, statusEntrySize_2, 0, controller, logger)) return;

    CVSOrder placed_1 = waitForFirstOrder(ladder, controller, logger);
    if (placed_1 == null) return;
    CVSOrder fill_1 = fillOrder(placed_1, fillOrder_2, controller, logger);
    pause();
    if (fill_1 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_3, 0, statusExitFilled_2, statusEntrySize_3, 0, controller, logger)) return;

    CVSOrder placed_2 = waitForFirstOrder(ladder, controller, logger);
    if (placed_2 == null) return;
    CVSOrder fill_2 = fillOrder(placed_2, fillOrder_3, controller, logger);
    pause();
    if (fill_2 == null) return;

    // Once the 2-lot fill lands, the ladder must show 0 placed and 10 filled before
    // COMPLETE_FILLED is checked.
    if (!verifyEntryAndExit(ladder, statusEntrySize_4, 0, statusExitFilled_3, statusEntrySize_4, 0, controller, logger)) return;

    if (!verifyStatus(ladder, OrderState2.COMPLETE_FILLED, controller, logger)) return;
    succeed( "passed" );
  }
}
