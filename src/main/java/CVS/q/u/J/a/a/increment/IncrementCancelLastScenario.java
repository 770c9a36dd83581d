/*
 * Drives a scale-in-by-increment contingency against a live contract and checks that cancelling
 * one of its placed orders deletes the whole contingency. It builds a 10-lot buy ladder 20 ticks
 * below the bid and verifies 10 placed with 0 filled. It then fills the first placed order for 3,
 * verifies 7 placed with 3 filled, and cancels the next first placed order. Each step uses what
 * the previous one returned, so any null or false result makes execute return before succeed is
 * reached.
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
 * Scale-in by Increment: fill the first placed order, then cancel a remaining
 * placed order and verify the contingency is deleted.
 */
public class IncrementCancelLastScenario extends ScaleInLevelTestBase
{
  public IncrementCancelLastScenario()
  {
    // The title and appended lines are literal strings, so changing a quantity in execute does not
    // change them.
    super( "Increment - C - fill first placed order, cancel the last placed order" );
    appendLog( "Placed new Scale-in by Increment: Buy 10, incremental qty = 3, incremental offset = 1" );
    appendLog( "Verify: Buy 10 placed (3 + 3 + 3 + 1)" );
    appendLog( "Verify: Exit 0 filled" );
    appendLog( "Fill 1st order: +3" );
    appendLog( "Verify: Buy 7 placed (3 + 3 + 1)" );
    appendLog( "Verify: Exit 3 filled" );
    appendLog( "Cancel last placed order" );
    appendLog( "Verify: DELETED" );
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger)
  {
    String muPrefix = "QM1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    // The default prefix is replaced by the registry's primary contract name only when a primary
    // is set.
    if (primaryContract != null)
      muPrefix = primaryContract.getName();

    Side leg                     = Side.BUY;
    int totalSize                = 10;
    int increment                = 3;
    int buyPriceOffset           = 1;
    int pricePositionTicks       = 20;
    int statusExitFilled_0       = 0;
    int fillOrder_1              = 3;
    int statusEntrySize_1        = 10;
    int statusExitFilled_1       = 3;
    // The expected values stay consistent with the ladder: 10 placed before any fill, then 10 - 3
    // = 7 placed and 3 filled.
    int statusEntrySize_2        = 7;

    AccountDescription account = loadAccount(controller, logger);
    if (account == null) return;
    Contract contract = loadContract(muPrefix, controller, logger);
    if (contract == null) return;
    PriceSnapshot range = loadRange(leg, contract, controller, logger);
    if (range == null) return;

    // For a buy, a bid of 100.00 and a tick of 0.25 give 100.00 - 0.25 * 20 = 95.00; a sell would
    // go 20 ticks above the ask instead.
    double priceDown = ( leg == Side.BUY ?
                         range.getDisplayBid() - contract.getTickSize()*pricePositionTicks :
                         range.getDisplayAsk() + contract.getTickSize()*pricePositionTicks );
    LadderOrder ladderOrder = newScaleInIncrementDescriptor(account, leg, contract, totalSize, increment, buyPriceOffset, priceDown);
    if (ladderOrder == null) return;

    OrderContingency ladder = createContingency(account, ladderOrder, controller, logger);
    if (ladder == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_1, 0, statusExitFilled_0, statusEntrySize_1, 0, controller, logger)) return;

    CVSOrder placed_0 = waitForFirstOrder(ladder, controller, logger);
    if (placed_0 == null) return;
    CVSOrder fill_0 = fillOrder(placed_0, fillOrder_1, controller, logger);
    // pause runs before the null check, so the wait happens even when the fill returned null.
    pause();
    if (fill_0 == null) return;
    if (!verifyEntryAndExit(ladder, statusEntrySize_2, 0, statusExitFilled_1, statusEntrySize_2, 0, controller, logger)) return;

    // The first placed order is fetched again after the fill, so the cancel targets the order that
    // is first now, not the one already filled.
    CVSOrder placed_1 = waitForFirstOrder(ladder, controller, logger);
    if (placed_1 == null) return;
    boolean cancelled = cancelOrder(placed_1, controller, logger);
    if (!cancelled) return;
    // Success here needs the single cancel to take the whole ladder to DELETED, not just remove
    // that one order.
    if (!verifyStatus(ladder, OrderState2.DELETED, controller, logger)) return;
    succeed( "passed" );
  }
}
