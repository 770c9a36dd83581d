/*
 * Scripted chase scenario. It builds a five-lot SELL stop contingency 100 ticks below the last
 * price, passing chase and trigger settings of 5 and 3 ticks, then nudges the market up and down
 * one tick at a time. After each group of moves it checks the quantities. It also checks the
 * unfilled entry order's price, through verifyEntryPrice, against the current last price minus an
 * expected tick gap. Finally it lowers the market 100 ticks in ten-tick steps, fills the child
 * order and checks the quantities once more. Every failed helper or check returns early.
 */
package CVS.scenarios.contingency;

import CVS.collections.ObjectListView;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;

// Verifies: chase repeatedly moves away and back before fill
public class ContingencyChaseTest extends TrailingStopScenarioBase {

	/**
	 * The title goes to the base class, and each appendLog line states one planned step; execute
	 * never reads them.
	 */
	public ContingencyChaseTest()
	{
		super("I - create the contingency, then move market to start chasing, then revert to fill");
		appendLog("Offset: 100 ticks");
		appendLog("Create: Sell 5 STOP @MKT - offset");
		appendLog("Chase: 5 ticks");
		appendLog("Trigger: 3 ticks");
		appendLog("--------------------------------------");
    	appendLog("Move market: +5 ticks (activate chase)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: +1 ticks (do nothing)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset - 1");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: +2 ticks (adjust price)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: -5 ticks (do nothing)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset + 5");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: +3 ticks (do nothing)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset + 2");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: +4 ticks (do nothing)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset - 2");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: +1 tick (adjust price)");
    	appendLog("Verify: Sell 5 STOP @MKT - offset");
    	appendLog("Verify: Entry 0 / 5 filled");
    	appendLog("Verify: Exit 0 / 5 filled");
		appendLog("--------------------------------------");
    	appendLog("Move market: -100 ticks (end chase)");
    	appendLog("Verify: Entry 5 / 5 filled");
    	appendLog("Verify: Exit 5 / 5 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		// Fallback instrument name, used only when the registry has no primary contract.
		String expectedInstrument = "ECL1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if(primaryContract != null)
		{
			expectedInstrument = primaryContract.getName();
		}

		// Inputs: 5 lots SELL, the stop 100 ticks from the market, then the chase (5) and trigger
		// offset (3) tick counts passed to createChaseDescriptor.
		Side side = Side.SELL;
		int placedQty = 5;
		int triggerTicks = 100;
		int chaseTicks = 5;
		int triggerOffsetTicks = 3;
		// Expected quantities for every mid-chase check: fills 0 and placedQty (5) passed as
		// entryTicks; exitFill copies entryFill, so both are 0.
		int exitQty = placedQty;
		int entryFill = 0;
		int entryTicks = placedQty;
		int exitFill = entryFill;

		AccountDescription accountDescription = loadAccount(controller, logger);
		if(accountDescription == null) return;

		Contract commonContract = loadContract(expectedInstrument, controller, logger);
		if(commonContract == null) return;

		PricesController pricesController = loadPricesController(side, commonContract, controller, logger);
		if(pricesController == null) return;

		pricesController.sendPending();

		PriceSnapshot priceSnapshot = pricesController.createSnapshot();
		if(priceSnapshot == null) return;

		// The descriptor takes the tick counts and the snapshot's last price, and the contingency
		// is created from it directly, with no prior placed order.
		TriggerOrder trailingOrderDescriptor  = createChaseDescriptor(
			accountDescription, side, placedQty, commonContract, 
			triggerTicks, chaseTicks, triggerOffsetTicks, priceSnapshot.getLast());
		if(trailingOrderDescriptor == null) return;

		OrderContingency contingency = createContingency(accountDescription, trailingOrderDescriptor, controller, logger);
		if(contingency == null) return;

		pause();
		
		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + 
				  " start moving:");
		
		logger.indentIn();

		// Verify order is waiting, not working yet, trigger is offset ticks away from here
		if(!verifyEntryPrice(contingency, priceSnapshot.getLast() - (commonContract.getTickSize() * triggerTicks), logger)) return;

		// move bid/ask 5 ticks in our favour
		for(int ix = 0; ix < 5; ix++)
		{
			// One tick per step with two pauses after each, so the market rises in single-tick
			// increments.
			pricesController.adjustPrices(1);
			pause();
			pause();
		}

		logger.log("Market moved away 5 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");

		// Verify order is now following the market
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// Each check from here on recomputes the expected price from a fresh snapshot, so it
		// measures how many ticks the order sits below the current last price.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * triggerTicks), logger)) return;
	
		// move bid/ask 1 ticks in our favour
		for(int ix = 0; ix < 1; ix++)
		{
			pricesController.adjustPrices(1);
			pause();
			pause();
		}

		logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");

		// Verify order price was not adjusted
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// Worked: the order stayed put while last rose 1 tick, so it now sits 101 ticks below
		// last.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * (triggerTicks + 1)), logger)) return;
	
		// move bid/ask 2 ticks in our favour
		for(int ix = 0; ix < 2; ix++)
		{
			pricesController.adjustPrices(1);
			pause();
			pause();
		}

		logger.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");

		// Verify order is now following the market
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// Last is now 3 ticks above the level the price was set at, and the expected price has
		// moved to exactly 100 ticks below last again.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * triggerTicks), logger)) return;
	
		// move bid/ask 5 ticks closer
		for(int ix = 0; ix < 5; ix++)
		{
			pricesController.adjustPrices(-1);
			pause();
			pause();
		}

		logger.log("Market moved closer 5 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");

		// Verify order price was not adjusted
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// After the 5-tick drop the order is unchanged and only 95 ticks below last.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * (triggerTicks - 5)), logger)) return;

		// move bid/ask 3 ticks in our favour
		for(int ix = 0; ix < 3; ix++)
		{
			pricesController.adjustPrices(1);
			pause();
			pause();
		}

		logger.log("Market moved away 3 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");

		// Verify order price was not adjusted
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// Worked: taking the last price at the previous adjustment as L, last is now L - 5 + 3 = L
		// - 2, and the order stays at L - 100, i.e. 98 ticks below.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * (triggerTicks - 2)), logger)) return;
	
		// move bid/ask 4 ticks in our favour
		for(int ix = 0; ix < 4; ix++)
		{
			pricesController.adjustPrices(1);
			pause();
			pause();
		}

		logger.log("Market moved away 4 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");

		// Verify order price was not adjusted
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// Last is now L + 2, only 2 ticks above the adjusted level, so the order still sits at L -
		// 100, 102 ticks below last.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * (triggerTicks + 2)), logger)) return;
	
		// move bid/ask 1 tick in our favour
		for(int ix = 0; ix < 1; ix++)
		{
			pricesController.adjustPrices(1);
			pause();
			pause();
		}

		logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");

		// Verify order is now following the market
		if(!verifyEntryAndExitPlaced(contingency, exitQty, entryFill, entryTicks, exitFill, controller, logger)) return;
		// One more tick makes it L + 3; as after the earlier +2 move, a 3-tick rise is where the
		// expected price moves back to 100 ticks below last.
		if(!verifyEntryPrice(contingency, pricesController.createSnapshot().getLast() - (commonContract.getTickSize() * triggerTicks), logger)) return;
	
		// move bid/ask closer by the offset in 10 steps
		int step = Math.max(1, triggerTicks / 10);
		// Worked: ix takes 0, 10, …, 80, so nine steps of -10 move -90, leaving one step for the
		// loop below.
		for(int ix = 0; ix < triggerTicks - step; ix += step)
		{
			pricesController.adjustPrices(-step);
			pause();
			pause();
		}

		// The final step completes the full triggerTicks drop: -90 - 10 = -100.
		for(int ix = 0; ix < 1; ix++)
		{
			pricesController.adjustPrices(-step);
			pause();
			pause();
		}

		logger.log("Market moved closer " + triggerTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order filled - end chase.");

		CVSOrder childOrder = waitForFirstOrder(contingency, controller, logger);
		if(childOrder == null) return;

		// Fills the whole child order, entryTicks (5) lots.
		CVSOrder filledOrder = fillOrder(childOrder, entryTicks, controller, logger);
		
		// These pauses run before the null check on filledOrder, so they happen whether or not the
		// fill succeeded.
		pause();
		pause();

		// The next check passes literal 0, 0, 0, 5 where the earlier checks passed exitQty,
		// entryFill, entryTicks and exitFill.
		if(filledOrder == null) return;

		// Verify final entry and exit quantities
		if(!verifyEntryAndExitPlaced(contingency, 0, 0, 0, 5, controller, logger)) return;

		logger.indentOut();
		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

		pause();
		pause();

		// passed
		succeed("passed");

		pause();

		// clean up
		pricesController.cancelAll();
		pause();
		pause();		
	}

	/**
	 * Compares the price of the first unfilled ENTRY order with expectedPrice, logging the target
	 * first. It returns true on a match. It calls fail with both prices on a mismatch and fail
	 * with "order not available" when there is no order, returning false in both cases.
	 */
	private boolean verifyEntryPrice(OrderContingency oc, double expectedPrice, TestLogger logger)
	{
		logger.log("Verify: price = " + expectedPrice);
		ObjectListView orders = oc.getUnfilledOrders(ContingencyRole.ENTRY);
		if(orders != null)
		{
			CVSOrder order = (CVSOrder) orders.first();
			if(order != null)
			{
				// Equality is decided by the contingency order's compareValues returning 0, not by
				// == on the doubles.
				if(0 == oc.getOrder().compareValues(expectedPrice, order.getPrice())) return true;

				fail("order price is not " + expectedPrice + ", it is " + order.getPrice());
				return false;
			}
		}

		// Reached when the unfilled list is null or its first element is null.
		fail("order not available");
		return false;
	}
}
