/*
 * Runs a scripted trailing-stop scenario on a 20-lot sell limit order. It fills 2 units, moves the
 * order to bid + 105 ticks, and attaches a trailing stop exit aimed at ask + 170 ticks. The
 * contingency's quantities are then checked three times: right after attaching, after a further
 * fill of 3, and after the market is pushed 10 ticks away and 10 ticks back. Each helper result is
 * tested and the method returns at the first failure, so succeed and the final cancelAll run only
 * when every step passed.
 */
package CVS.position.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;

public class AttachFillMoveMarketTest extends TrailingStopTestBase
{
	public AttachFillMoveMarketTest()
	{
		super("LMT - D - attach to replaced partial filled order, then fill order, then move market");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill Order: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: @ASK + 170 ticks");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
		addStep("Fill Order: +3");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 3 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
		addStep("Move market away: -10 ticks");
		addStep("Move market closer: +10 ticks");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 3 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
	}
	
	@Override
	protected void execute(ContingencyController ctr, TestLogger log)
	{
		// The fallback ticker is used only when the registry has no primary contract; otherwise
		// the primary contract's name replaces it.
		String ticker 					= "ECL1-";
		Contract primaryContract 		= OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
		            ticker				= primaryContract.getName();
		
		//general parameters
		Side side 						= Side.SELL;
		int orderQuantity 				= 20;
		int quantityToBeFilled 			= 2;
		int quantityToBeFilledPlaced 	= 3;
		int initialOffsetInTicks 		= 100;
		int offsetReplaceInTicks 		= 105;
		int	exitOrderOffsetInTicks 		= 170;	
		//verify entry order verification values
		int totalQuantity 			= orderQuantity - quantityToBeFilled;
		int revQuantity 			= 0;
		int quantity 				= orderQuantity - quantityToBeFilled;
		int exitFilled 				= 0;
		
		// Expected after the second fill of 3: 18 in total and remaining, 3 passed as the reverse
		// quantity, and no exit fills.
		int secondOrderQuantityVerify 	= 18;
		int secondOrderRevQtyVerify 	= 3;
		int secondOrderQuantity 		= 18;
		int secondOrderExitFilled 		= 0;

		if (loadAccount(ctr, log) == null) 
			return;
		
		Contract contract = loadContract(ticker, ctr, log);
		if (contract == null) 
			return;
		
		PricesController controller = loadPricesController(side, contract, ctr, log);
		if (controller == null) return;
		controller.sendPending();
		
		// This single snapshot is the reference for every computed price below, so later moves of
		// the market do not change initialPrice, newPrice or exitPrice.
		PriceSnapshot ps = controller.createSnapshot();
		if (ps == null) 
			return;

		// For SELL the limit sits above the bid: with a bid of 50.00 and a tick of 0.01, 100 ticks
		// gives 51.00.
		double initialPrice = (side == Side.BUY 
						? ps.getDisplayAsk() - contract.getTickSize() * initialOffsetInTicks 
						: ps.getDisplayBid() + contract.getTickSize() * initialOffsetInTicks);
		
		CVSOrder entryOrder = placeOrder(side, orderQuantity, contract, initialPrice, ctr, log);
		if (entryOrder == null) 
			return;
		
		CVSOrder entryOrderFilled1 = fillOrder(entryOrder, quantityToBeFilled, ctr, log);
		if (entryOrderFilled1 == null) 
			return;
		
		// The replacement uses the same snapshot, so in the example above it moves the order from
		// 51.00 to 51.05.
		double newPrice = (side == Side.BUY ? ps.getDisplayAsk() - contract.getTickSize() * offsetReplaceInTicks : ps.getDisplayBid() + contract.getTickSize() * offsetReplaceInTicks);
		CVSOrder entryOrderFilledReplaced = replaceOrderPrice(entryOrderFilled1, newPrice, ctr, log);
		if (entryOrderFilledReplaced == null) 
			return;
		
		// For SELL the exit is measured from the ask: an ask of 50.01 with 170 ticks gives 51.71.
		double exitPrice = (side == Side.BUY ? ps.getDisplayBid() - contract.getTickSize() * exitOrderOffsetInTicks : ps.getDisplayAsk() + contract.getTickSize() * exitOrderOffsetInTicks);
		// The tick offset is measured from the price of entryOrderFilled1, while the contingency
		// is attached to the replaced order; the snapshot's last price becomes the chase trigger.
		TrailingStopExitOrder descriptor = createStandardDescriptor(entryOrderFilled1, exitPrice, ps.getLast());
		if (descriptor == null) 
			return;
		OrderContingency contingency = attachContingency(descriptor, entryOrderFilledReplaced, ctr, log);
		if (contingency == null) 
			return;
		 
		//verify the first placed order is correct. no partial execution yet
		if (!verifyEntryAndExitPlaced(contingency, totalQuantity, revQuantity, quantity, exitFilled, ctr, log)) 
			return;
		
		CVSOrder entryOrderFilled2 = fillOrder(entryOrderFilledReplaced, quantityToBeFilledPlaced, ctr, log);
		if (entryOrderFilled2 == null) 
			return;
		
		pause();
		if (!verifyEntryAndExitPlaced(contingency, secondOrderQuantityVerify, secondOrderRevQtyVerify, secondOrderQuantity, secondOrderExitFilled, ctr, log)) 
			return;
		pause();
		log.log("Market: mkt = " + controller.createSnapshot().getLast() + " start moving:");
		log.indentIn();
		// Five steps of -2 move the market 10 ticks in total, with two pauses after each step
		// before the new last price is logged.
		for (int i = 0; i < 5; i++ ){
			controller.adjustPrices(-2);
			pause();
			pause();
			log.log("Market moved away 2 ticks. mkt = " + controller.createSnapshot().getLast() + ". Order replaced - following the market.");
		}
		
		// Five steps of +2 bring the market back to a net change of 0 ticks, after which the
		// second-stage quantities must still hold.
		for (int i = 0; i < 5; i++ ){
			controller.adjustPrices(2);
			pause();
			pause();
			log.log("Market moved closer 2 ticks. mkt = " + controller.createSnapshot().getLast() + ". Order is waiting.");
		}

		log.indentOut();
		log.log("Market: mkt = " + controller.createSnapshot().getLast() + " stop moving.");
		pause();
		pause();
		if (!verifyEntryAndExitPlaced(contingency, secondOrderQuantityVerify, secondOrderRevQtyVerify, secondOrderQuantity, secondOrderExitFilled, ctr, log)) 
			return;


		// cancelAll runs only on this success path, so a run that returns early leaves its orders
		// in place.
		succeed("passed");
		pause();
		controller.cancelAll();
		pause();
		pause();
	}
}
