/*
 * Opens a sold position of 3 and attaches a profitable-exit contingency to it. The test then
 * replaces the exit's quantity and price, saves the contingency to XML, replaces quantity and
 * price again, and fills the remaining 1. Finally it loads the XML saved earlier against the same
 * position and checks the loaded contingency. Every price is an offset from the single range
 * snapshot taken at the start, so the snapshot is never refreshed between steps. Each helper's
 * null or false result stops execute before succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.ProfitableExit;
import CVS.xml.XmlNode;

/**
 * Position contingency: opens a position, attaches an exit to it, replaces the
 * placed order's qty and price, saves the contingency, replaces qty and price
 * again, fills the placed order and then verifies the loaded copy.
 */
public class PosAttachReplaceScenario extends ProfitableExitScenario
{
  public PosAttachReplaceScenario()
  {
    // The title and log lines are literal strings, so they do not follow the constants or price
    // formulas in execute.
    super( "POS - D - attach to position, save, replace the placed order's qty and price, then fill placed, load" );
    appendLog( "Position: Sold 3 @ASK + 100 ticks" );
    appendLog( "Attach: Buy 3 @BID + 120 ticks" );
    appendLog( "Verify: Buy 3" );
    appendLog( "Verify: Entry 0 / 3 filled" );
    appendLog( "Verify: Exit 0 / 3 filled" );
    appendLog( "Replace: Buy 3 @BID + 120" );
    appendLog( "   with: Buy 2 @BID + 120" );
    appendLog( "Verify: Buy 2" );
    appendLog( "Verify: Entry 0 / 3 filled" );
    appendLog( "Verify: Exit 0 / 2 filled" );
    appendLog( "Replace: Buy 2 @BID + 120" );
    appendLog( "   with: Buy 2 @BID + 115" );
    appendLog( "Verify: Buy 2" );
    appendLog( "Verify: Entry 0 / 3 filled" );
    appendLog( "Verify: Exit 0 / 2 filled" );
    appendLog( "Save" );
    appendLog( "Replace: Buy 2 @BID + 115" );
    appendLog( "   with: Buy 1 @BID + 115" );
    appendLog( "Replace: Buy 1 @BID + 115" );
    appendLog( "   with: Buy 1 @BID + 110" );
    appendLog( "Fill Placed: +1" );
    appendLog( "Load" );
    appendLog( "Status: COMPLETE_FILLED" );
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger)
  {
    String posContractPrefix = "ECL1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    // The default prefix is overridden by the registry's primary contract name only when a primary
    // is set.
    if (primaryContract != null)
      posContractPrefix = primaryContract.getName();

    // With SELL, every ternary below takes its second branch. Switching to BUY flips every offset
    // to the opposite side of the market.
    Side leg = Side.SELL;
    int entryQty = 3;
    int attachPricePositionTicks = 100;
    int attachPricePlacedTicks = 120;
    int replacedQty = 2;
    int replaceTicks = 115;
    int secondReplacedQty = 1;
    int secondReplaceTicks = 110;
    int fillPlacedQty = 1;
    int statusEntryFilled_1 = 0;
    int statusEntrySize_1 = 3;
    int statusExitFilled_1 = 0;
    int statusExitSize_1 = 3;
    int statusEntryFilled_2 = 0;
    int statusEntrySize_2 = 3;
    int statusExitFilled_2 = 0;
    int statusExitSize_2 = 2;
    int statusEntryFilled_3 = 0;
    int statusEntrySize_3 = 3;
    int statusExitFilled_3 = 0;
    int statusExitSize_3 = 2;
    int statusEntryFilled_4 = 0;
    int statusEntrySize_4 = 3;
    int statusExitFilled_4 = 1;
    // The last check expects exit filled 1 with exit size 0: the single remaining unit filled
    // after the second quantity replace.
    int statusExitSize_4 = 0;

    AccountDescription account = loadAccount(controller, logger);
    if (account == null) return;
    Contract contract = loadContract(posContractPrefix, controller, logger);
    if (contract == null) return;
    PriceSnapshot range = loadRange(leg, contract, controller, logger);
    if (range == null) return;

    double positionOpenPrice = ( leg == Side.BUY ?
                                 range.getDisplayBid() - contract.getTickSize()*attachPricePositionTicks :
                                 range.getDisplayAsk() + contract.getTickSize()*attachPricePositionTicks );
    CVSOrder open = placeOrder(leg, entryQty, contract, positionOpenPrice, controller, logger);
    if (open == null) return;
    // The whole entryQty of 3 is filled, so the position exists before any contingency is attached
    // to it.
    CVSOrder filled = fillOrder(open, entryQty, controller, logger);
    if (filled == null) return;

    // Attach a profitable-exit contingency.
    double profitablePrice = ( leg == Side.BUY ?
                               range.getDisplayAsk() + contract.getTickSize()*attachPricePlacedTicks :
                               range.getDisplayBid() - contract.getTickSize()*attachPricePlacedTicks );
    ProfitableExit summary = createStandardDescriptor(filled, profitablePrice);
    if (summary == null) return;
    pause();

    ObjectList position = fetchPositions(filled, controller, logger);
    if (position == null) return;
    // The first entry of the fetched positions is cast to FilledOrder. The same object is used
    // both for attaching and, later, for loading the saved XML.
    FilledOrder posOrder = (FilledOrder) position.first();
    OrderContingency contingent = attachContingency(summary, posOrder, controller, logger);
    if (contingent == null) return;
    pause();

    // Argument order here is entry filled, entry size, exit size, exit filled, so the exit size
    // comes before the exit filled.
    if (!verifyEntryAndExitPlaced(contingent, statusEntryFilled_1, statusEntrySize_1, statusExitSize_1, statusExitFilled_1, controller, logger)) return;

    CVSOrder placed_1 = waitForFirstOrder(contingent, controller, logger);
    if (placed_1 == null) return;

    // First QTY replace, 3 -> 2.
    CVSOrder replaced_1 = replaceOrderQty(placed_1, replacedQty, controller, logger);
    if (replaced_1 == null) return;
    pause();
    if (!verifyEntryAndExitPlaced(contingent, statusEntryFilled_2, statusEntrySize_2, statusExitSize_2, statusExitFilled_2, controller, logger)) return;

    // First PRICE replace.
    CVSOrder replaced_2 = replaceOrderPrice(replaced_1,
                                            leg == Side.BUY ?
                                            range.getDisplayAsk() + contract.getTickSize()*replaceTicks :
                                            range.getDisplayBid() - contract.getTickSize()*replaceTicks,
                                            controller, logger);
    if (replaced_2 == null) return;
    pause();
    if (!verifyEntryAndExitPlaced(contingent, statusEntryFilled_3, statusEntrySize_3, statusExitSize_3, statusExitFilled_3, controller, logger)) return;

    // The XML is captured here, while the exit is placed for 2 at 115 ticks. Everything after this
    // point happens after the save.
    XmlNode xml = saveContingency(contingent, controller, logger);
    if (xml == null) return;
    pause();

    // Second QTY replace, 2 -> 1.
    CVSOrder replaced_3 = replaceOrderQty(replaced_2, secondReplacedQty, controller, logger);
    if (replaced_3 == null) return;
    pause();

    // Second PRICE replace.
    CVSOrder replaced_4 = replaceOrderPrice(replaced_3,
                                            leg == Side.BUY ?
                                            range.getDisplayAsk() + contract.getTickSize()*secondReplaceTicks :
                                            range.getDisplayBid() - contract.getTickSize()*secondReplaceTicks,
                                            controller, logger);
    if (replaced_4 == null) return;
    pause();

    // Filling 1 uses up the whole remaining placed quantity after the second replace.
    CVSOrder fillPlaced = fillOrder(replaced_4, fillPlacedQty, controller, logger);
    if (fillPlaced == null) return;
    pause();

    // Re-load the saved contingency for the position.
    OrderContingency loadContingency = loadContingencyForAccount(xml, posOrder, controller, logger);
    if (loadContingency == null) return;
    if (!verifyEntryAndExitPlaced(loadContingency, statusEntryFilled_4, statusEntrySize_4, statusExitSize_4, statusExitFilled_4, controller, logger)) return;
    if (!verifyStatus(loadContingency, OrderState2.COMPLETE_FILLED, controller, logger)) return;
    succeed("passed");
  }
}
