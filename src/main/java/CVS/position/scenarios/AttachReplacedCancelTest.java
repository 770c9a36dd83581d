/*
 * Checks that cancelling a replaced, partially filled sell limit order also removes its trailing
 * stop contingency. The order is placed at bid + 100 ticks, 2 units are filled, the price is moved
 * to bid + 105 ticks, and an exit aimed at ask + 120 ticks is attached. After the 18-unit
 * quantities are verified, the replaced order is cancelled and the contingency must report the
 * DELETED state. The method returns at the first failed helper, so succeed runs only when all of
 * these hold.
 */
package CVS.position.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.TrailingStopExitOrder;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class AttachReplacedCancelTest extends TrailingStopTestBase
{
	public AttachReplacedCancelTest()
	{
		super("LMT - C - attach to replaced partial filled order, then cancel order");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill Order: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: @ASK + 120 ticks");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
		addStep("Cancel");
		addStep("Verify: DELETED");
	}
	
	@Override
	protected void execute(ContingencyController ctr, TestLogger log)
	{

		// Replaced by the primary contract's name whenever the registry returns one.
		String ticker = "ECL1-";
            	Contract primaryContract 		= OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
		            ticker				= primaryContract.getName();
		//general parameters
		Side side 					= Side.SELL;
		int orderQuantity 			= 20;
		int quantityToBeFilled 		= 2;
		int offsetInTicks 			= 100;
		int replaceOffsetInTicks 	= 105;
		int	exitOrderOffsetInTicks 	= 120;	
		
		//verify entry order verification values
		int totalQuantity 			= orderQuantity - quantityToBeFilled;
		int revQuantity 			= 0;
		int quantity 				= orderQuantity - quantityToBeFilled;
		int exitFilled 				= 0;
		
		if (loadAccount(ctr, log) == null) 
			return;
		Contract contract = loadContract(ticker, ctr, log);
		if (contract == null) 
			return;
		
		PriceSnapshot ps = loadRange(side, contract, ctr, log);
		if (ps == null) 
			return;
		// The bid is chosen for a sell and the ask for a buy.
		double triggerMarketPrice = (side == Side.BUY ? ps.getDisplayAsk()  : ps.getDisplayBid());
		double initialPrice = (side == Side.BUY 
								? ps.getDisplayAsk() - contract.getTickSize() * offsetInTicks 
								: ps.getDisplayBid() + contract.getTickSize() * offsetInTicks);
		CVSOrder entryOrder = placeOrder(side, orderQuantity, contract, initialPrice, ctr, log);
		if (entryOrder == null)
			return;
		
		CVSOrder entryOrderFilled = fillOrder(entryOrder, quantityToBeFilled, ctr, log);
		if (entryOrderFilled == null)
			return;
		
		// Same snapshot as the entry price: with a bid of 50.00 and a tick of 0.01 this is 51.05,
		// five ticks above the original 51.00.
		double newPrice = (side == Side.BUY ? ps.getDisplayAsk() - contract.getTickSize() * replaceOffsetInTicks : ps.getDisplayBid() + contract.getTickSize() * replaceOffsetInTicks);
		CVSOrder entryOrderReplaced = replaceOrderPrice(entryOrderFilled, newPrice, ctr, log);
		if (entryOrderReplaced == null) 
			return;
		
		double exitPrice = (side == Side.BUY ? ps.getDisplayBid() - contract.getTickSize() * exitOrderOffsetInTicks : ps.getDisplayAsk() + contract.getTickSize() * exitOrderOffsetInTicks);
		// The offset comes from entryOrderFilled's price, while the contingency is attached to
		// entryOrderReplaced, the order cancelled below.
		TrailingStopExitOrder descriptor = createStandardDescriptor(entryOrderFilled, exitPrice, triggerMarketPrice);
		if (descriptor == null) 
			return;
		// The contingency object returned here is what verifyStatus later inspects for DELETED.
		OrderContingency contingency = attachContingency(descriptor, entryOrderReplaced, ctr, log);
		if (contingency == null) 
			return;
		
		//first verify volume 
		if (!verifyEntryAndExitPlaced(contingency, totalQuantity, revQuantity, quantity, exitFilled, ctr, log)) 
			return;
		//then cancel the parent order
		if (!cancelOrder(entryOrderReplaced, ctr, log)) 
			return;
		//verify the contingency was deleted
		if (!verifyStatus(contingency, OrderState2.DELETED, ctr, log)) 
			return;

		// Reached only when cancelling the replaced order leaves the contingency DELETED.
		succeed("passed");
	}
}
