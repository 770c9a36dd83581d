/*
 * Exercises a trailing stop exit on a 20-lot sell STOP entry order and checks whether its working
 * orders are flagged manual or automated. The entry is placed at ask - 50 ticks, filled by 2,
 * repriced to ask - 60 ticks, and given an exit aimed at bid + 120 ticks. Quantities are verified
 * after attaching and after a further fill of 3. The first order is then checked against the
 * ContingencyManager setting: isManual when enabled, isAutomated otherwise. The market is moved 60
 * + 10 ticks down with a check at each 2-tick step, moved back by the same amount, and the stage-2
 * quantities must still match before succeed and cancelAll.
 */
package CVS.position.scenarios;

import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.contingency2.ContingencyManager;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

public class StopManualAutoVerifyTest extends TrailingStopTestBase
{
	public StopManualAutoVerifyTest()
	{
		super("STOP - J - Manual/Automatic orders verification");
		addStep("Order: Sell 20 @BID - 50 ticks");
		addStep("Fill Order: +2");
		addStep("Replace: @BID - 60 ticks");
		addStep("Attach: @ASK + 120 ticks");
		addStep("Verify: Buy 18 STOP unplaced");
		addStep("Verify: Buy 0 STOP placed");
		addStep("Verify: Entry 0 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
		addStep("Fill Order: +3");
		addStep("Verify: Buy 15 STOP unplaced");
		addStep("Verify: Buy 3 STOP placed");
		addStep("Verify: Entry 3 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
		addStep("Verify if the order is manual, if Allow Interaction is ON: isManual = true");
		addStep("Verify if the order is automated, if Allow Interaction is OFF: isAutomated = true");
		addStep("Move market away: -10 ticks");
		addStep("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
		addStep("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
		addStep("Move market closer: +10 ticks");
		addStep("Verify: Buy 15 STOP unplaced");
		addStep("Verify: Buy 3 STOP placed");
		addStep("Verify: Entry 3 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
	}
	
	@Override
	protected void execute(ContingencyController ctr, TestLogger log)
	{
		// Used only when the registry has no primary contract.
		String ticker 					= "ECL1-";
		Contract primaryContract 		= OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
			ticker						= primaryContract.getName();
		
		//general parameters
		Side side 						= Side.SELL;
		int orderQuantity 				= 20;
		int quantityToBeFilled 			= 2;
		int quantityToBeFilledPlaced 	= 3;
		int initialOffsetInTicks 		= 50;
		int offsetReplaceInTicks 		= 60;
		int exitOrderOffsetInTicks 		= 120;
		
		//stage 1 verification values
		//verify entry order
		int totalQuantity 			= orderQuantity - quantityToBeFilled;
		int revQuantity 			= 0;
		int exitQuantityFilled 		= 0; 
		int revExitQuantityFilled 	= 0;
		int quantity1 				= orderQuantity - quantityToBeFilled;
		
		//stage 2 verification values after fill order placed
		int totalQuantity1 			= orderQuantity - quantityToBeFilled;
		int revQuantity1			= quantityToBeFilledPlaced;
		int revExitQuantityFilled1 	= 0;
		int exitQuantity1 			= quantityToBeFilledPlaced;
		int quantity2 				= totalQuantity - quantityToBeFilledPlaced;
		
		
		if (loadAccount(ctr, log) == null) 
			return;
		Contract contract = loadContract(ticker, ctr, log);
		if (contract == null) 
			return;
		
		PricesController controller = loadPricesController(side, contract, ctr, log);
		if (controller == null) 
			return;
		
		controller.sendPending();
		// One snapshot prices the entry, the replacement and the exit; later market moves do not
		// change them.
		PriceSnapshot ps = controller.createSnapshot();
		if (ps == null) 
			return;
		
		// Unlike the limit tests, a SELL stop is placed below the ask: an ask of 50.01 with a tick
		// of 0.01 and 50 ticks gives 49.51.
		double initialPrice = (side == Side.BUY 
			? ps.getDisplayBid() + contract.getTickSize() * initialOffsetInTicks 
			: ps.getDisplayAsk() - contract.getTickSize() * initialOffsetInTicks);
		
		// The OrderType.STOP overload of placeOrder is used, so the entry is a stop order rather
		// than a limit.
		CVSOrder entryOrder = placeOrder(side, orderQuantity, contract, initialPrice, OrderType.STOP, ctr, log);
		if (entryOrder == null)
			return;
		CVSOrder entryOrderFilled = fillOrder(entryOrder, quantityToBeFilled, ctr, log);
		if (entryOrderFilled == null)
			return;
		
		// For SELL this moves the stop 10 ticks further below the ask, 49.41 in the example above.
		double newPrice = (side == Side.BUY 
			? ps.getDisplayBid() + contract.getTickSize() * offsetReplaceInTicks 
			: ps.getDisplayAsk() - contract.getTickSize() * offsetReplaceInTicks);
		
		CVSOrder entryOrderReplaced = replaceOrderPrice(entryOrderFilled, newPrice, ctr, log);
		if (entryOrderReplaced == null) 
			return;
		
		// For SELL the exit is above the bid: a bid of 50.00 plus 120 ticks gives 51.20.
		double exitPrice = (side == Side.BUY 
			? ps.getDisplayAsk() - contract.getTickSize() * exitOrderOffsetInTicks 
			: ps.getDisplayBid() + contract.getTickSize() * exitOrderOffsetInTicks);
		
		// Unlike the limit tests, the offset here is measured from the replaced order's price:
		// with 49.41 and 51.20 it rounds to 179 ticks.
		TrailingStopExitOrder descriptor = createStandardDescriptor(entryOrderReplaced, exitPrice, ps.getLast());
		if (descriptor == null) 
			return;
		OrderContingency contingency = attachContingency(descriptor, entryOrderReplaced, ctr, log);
		if (contingency == null) 
			return;
		
		//verify entry and exit after the partial fill
		if (!verifyEntryAndExit(contingency, totalQuantity, revQuantity, exitQuantityFilled, revExitQuantityFilled, quantity1, ctr, log)) 
			return;

		//fill the entry order again
		entryOrderFilled = fillOrder(entryOrderReplaced, quantityToBeFilledPlaced, ctr, log);
		// The result of the second fill is stored back into entryOrderFilled; later steps keep
		// using entryOrderReplaced.
		if (entryOrderFilled == null) 
			return;
		
		// The two calls pass (0, 0) and then (0, 3) in the fourth and fifth argument positions,
		// though the variable names appear in a different order.
		pause();
		//now is time to verify if the new filled entries are correct and if the entries going to market book
		if (!verifyEntryAndExit(contingency, totalQuantity1, revQuantity1, revExitQuantityFilled1, exitQuantity1, quantity2, ctr, log)) 
			return;
		
		//start the test of the manual/automated order here
		pause();
		//verify the first leave in synth order
		CVSOrder firstOrderInLeaveInSynthMarketBook = waitForFirstOrder(contingency, ctr, log);
		// A null from waitForFirstOrder ends the test before any market move.
		if (firstOrderInLeaveInSynthMarketBook == null)
			return;
		//verify the manual/automated order if AllowInteraction is enabled or disabled
		//if allowInteraction is enabled isManual() value should be true, if allowInteraction is disabled isAutomated() value should be immediately true
		if (ContingencyManager.getInstance().isEnabled() ?
			!verifyManual(firstOrderInLeaveInSynthMarketBook, log) :
			!verifyAutomated(firstOrderInLeaveInSynthMarketBook, log))
			return;
	
		//move the market near the entry order level, then away from it, verifying the first order each time
		pause();
		// The first move of -60 ticks equals the replacement offset, bringing the market to the
		// level named in the log; the loop then adds five more steps of -2.
		log.log("Market: mkt = " + controller.createSnapshot().getLast() + " start moving:");
		controller.adjustPrices(-offsetReplaceInTicks);
		pause();
		pause();
		log.indentIn();
		log.log("Market moved near entry order level, " + offsetReplaceInTicks + " ticks. mkt = " + controller.createSnapshot().getLast() + ". Trailing Order is waiting.");
		for (int i = 0; i < 5; i++ )
		{
			controller.adjustPrices(-2);
			pause();
			pause();
			log.log("Market moved away 2 ticks. mkt = " + controller.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
			pause();
			
			// The first order is fetched again after every step, so each flag check applies to the
			// order present after that move.
			firstOrderInLeaveInSynthMarketBook = waitForFirstOrder(contingency, ctr, log);
			if (firstOrderInLeaveInSynthMarketBook == null)
				return;
			// The flag checked follows ContingencyManager's current setting: verifyManual when it
			// is enabled, verifyAutomated otherwise.
			if (ContingencyManager.getInstance().isEnabled() ?
				!verifyManual(firstOrderInLeaveInSynthMarketBook, log) :
				!verifyAutomated(firstOrderInLeaveInSynthMarketBook, log))
				return;
			
			
		}
		
		//move market closer - the other half of the test
		for (int i = 0; i < 5; i++ )
		{
			// No flag checks run on the way back; only the final quantity check follows.
			controller.adjustPrices(2);
			pause();
			pause();
			log.log("Market moved closer 2 ticks. mkt = " + controller.createSnapshot().getLast() + ". Trailing Order is waiting.");
		}
		
		pause();
		pause();
		// Adding 60 ticks after five +2 steps undoes the -60 and the five -2 steps, a net change
		// of 0 ticks.
		controller.adjustPrices(offsetReplaceInTicks);
		pause();
		pause();
		log.log("Market moved closer " + offsetReplaceInTicks + " ticks. mkt = " + controller.createSnapshot().getLast() + ". Trailing Order is waiting.");
		log.indentOut();
		log.log("Market: mkt = " + controller.createSnapshot().getLast() + " stop moving.");
		//wait a little.
		pause();
		pause();
		
		// The same stage-2 values as before the moves: 18 total, 3 reverse, 0 and 3, and 15
		// remaining.
		if (!verifyEntryAndExit(contingency, totalQuantity1, revQuantity1, revExitQuantityFilled1, exitQuantity1, quantity2, ctr, log)) 
			return;
		

		succeed("passed");
		
		pause();
		// Runs only after succeed; every early return skips this cleanup.
		controller.cancelAll();
		pause();
		pause();
		
	}
}
