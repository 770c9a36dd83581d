/*
 * Checks that a trailing stop exit attached to a partially filled sell limit order covers only the
 * unfilled part. It places 20 at bid + 100 ticks, fills 2, attaches an exit aimed at ask + 120
 * ticks, and verifies 18 units with no fills on either leg. A null or false helper result ends the
 * method before succeed. No prices controller is loaded, so the market is never moved and nothing
 * is cancelled afterwards.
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
import CVS.contingencies.TestLogger;

public class AttachPartialFillTest extends TrailingStopTestBase
{
	public AttachPartialFillTest()
	{
		super("LMT - A - attach to partial filled order");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill Order: +2");
		addStep("Attach: @ASK + 120 ticks");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 / 18 filled");
		addStep("Verify: Exit 0 / 18 filled");
	}
	
	@Override
	protected void execute(ContingencyController ctr, TestLogger log)
	{
		// This fallback applies only when the registry has no primary contract.
		String ticker 					= "ECL1-";
		Contract primaryContract 		= OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
		            ticker				= primaryContract.getName();
		
		
		//general parameters
		Side side 					= Side.SELL;
		int orderQuantity 			= 20;
		int quantityToBeFilled 		= 2;
		int offsetInTicks 			= 100;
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
		
		// The trigger is the bid for a sell and the ask for a buy, the same side the entry price
		// is measured from.
		double triggerMarketPrice = (side == Side.BUY 
									? ps.getDisplayAsk() 
									: ps.getDisplayBid());
		// For SELL: with a bid of 50.00 and a tick of 0.01, bid + 100 ticks gives 51.00.
		double initialPrice = (side == Side.BUY 
								? ps.getDisplayAsk() - contract.getTickSize() * offsetInTicks 
								: ps.getDisplayBid() + contract.getTickSize() * offsetInTicks);
		CVSOrder entryOrder = placeOrder(side, orderQuantity, contract, initialPrice, ctr, log);
		if (entryOrder == null)
			return;
		
		CVSOrder entryOrderFilled = fillOrder(entryOrder, quantityToBeFilled, ctr, log);
		if (entryOrderFilled == null)
			return;
		
		// For SELL: with an ask of 50.01, ask + 120 ticks gives 51.21.
		double exitPrice = (side == Side.BUY 
							? ps.getDisplayBid() - contract.getTickSize() * exitOrderOffsetInTicks 
							: ps.getDisplayAsk() + contract.getTickSize() * exitOrderOffsetInTicks);
		
		// The tick offset is measured from the price of entryOrderFilled, which is also the order
		// the descriptor is attached to.
		TrailingStopExitOrder descriptor = createStandardDescriptor(entryOrderFilled, exitPrice, triggerMarketPrice);
		if (descriptor == null) 
			return;
		OrderContingency contingency = attachContingency(descriptor, entryOrderFilled, ctr, log);
		if (contingency == null) 
			return;
		//verify volumes of the orders automatically places - entry and exit orders
		if (!verifyEntryAndExitPlaced(contingency, totalQuantity, revQuantity, quantity, exitFilled, ctr, log)) 
			return;

		// Reached only when the 18-unit quantities match.
		succeed("passed");
	}
}
