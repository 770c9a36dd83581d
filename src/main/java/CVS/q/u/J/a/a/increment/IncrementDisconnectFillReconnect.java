package CVS.q.u.J.a.a.increment;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.LadderOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Increment - F - trigger a disconnect, fill the second placed order, then reconnect
 * 
 * Placed new Scale-in by Increment: Buy 11, incremental qty = 3, incremental offset = 2
 * Verify:   Buy 11 placed (3 + 3 + 3 + 2)
 * Verify:   Exit 0 filled
 * Fill 1st order:  +3
 * Verify:   Buy 8 placed (3 + 3 + 2)
 * Verify:   Exit 3 filled
 * Disconnect
 * Fill 2nd order: +3
 * Reconnect
 * Verify:   Buy 5 placed (3 + 2)
 * Verify:   Exit 6 filled
 * Fill 3rd order: +3
 * Verify:   2 placed
 * Verify:   Exit 9 filled
 * Fill 4th order: +2
 * Verify:   0 placed
 * Verify:   Exit 11 filled
 * Verify:   COMPLETED
 */
public class IncrementDisconnectFillReconnect extends ScaleInLevelTestBase {
	
	/**
	 * Create the test and its step description.
	 */
	public IncrementDisconnectFillReconnect() {
		// These steps mirror the class Javadoc. Keep both in step with the quantities set in
		// execute.
		super("Increment - F - trigger a disconnect, fill the second placed order, then reconnect");
		
		appendLog("Placed new Scale-in by Increment: Buy 11, incremental qty = 3, incremental offset = 2");
        appendLog("Verify: Buy 11 placed (3 + 3 + 3 + 2)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill 1st order: +3");
        appendLog("Verify: Buy 8 placed (3 + 3 + 2)");
        appendLog("Verify: Exit 3 filled");
        appendLog("Disconnect");
        appendLog("Fill 2nd order: +3");
        appendLog("Reconnect");
        appendLog("Verify: Buy 5 placed (3 + 2)");
        appendLog("Verify: Exit 6 filled");
        appendLog("Fill 3rd order: +3");
        appendLog("Verify: 2 placed");
        appendLog("Verify: Exit 9 filled");
        appendLog("Fill 4th order: +2");
        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 11 filled");
        appendLog("Verify: COMPLETED");
	}

	/**
	 * Run the test.
	 * 
	 * @param controller the controller class used for running the test. 
	 * @param logger the logger used for test messages
	 */
	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		
		// This name is used only when the registry has no primary contract.
		String testName = "QM1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
			testName = primaryContract.getName();

		// Test parameters - change these to set up a different test sequence
		Side testSide = Side.BUY;			// Buy or Sell side of the market
        int parentQty = 11;    				// quantity for the parent scale-in order
        int qtyIncrement = 3;				// quantity increment for each child order
        int priceOffsetTicks = 2;			// incremental offset for each child order
        int rangeOffsetTicks = 20;			// number of ticks from initial bid/ask range
        int parentExits = 0;  				// nothing filled yet, so should be zero
        
        // Fill quantities and expected buy/exit quantities of the parent order.
        int fill1Qty = 11;  				// fill the first child order
        // Each check after fill N uses buysAfterFill(N+1) with exitsAfterFillN. For example, 11
        // split by 3 gives 3+3+3+2, and once the first 3 fill, 8 stay open.
        int buysAfterFill1 = 11;			// buy qty before the 1st fill
        int exitsAfterFill1 = 3;        	// exit qty after the 1st fill
        
        int fill2Qty = 3;
		int buysAfterFill2 = 8;
        int exitsAfterFill2 = 6;
        
        int fill3Qty = 3;
		int buysAfterFill3 = 5;
        int exitsAfterFill3 = 9;
        
        int fill4Qty = 2;
		int buysAfterFill4 = 2;
        int exitsAfterFill4 = 11;
        
		// No open buys are expected once the last child fills, right before the status check.
		int buysAfterFill5 = 0;
        
        
        // Load the account
        AccountDescription account = loadAccount(controller, logger);
        // A null from any load step ends the test without calling succeed.
        if (account == null)
        	return;

        // Load the contract
        Contract contract = loadContract(testName, controller, logger);
        if (contract == null)
        	return;

        
        // Make sure we have a valid bid/ask range.
        PriceSnapshot prices = loadRange(testSide, contract, controller, logger);
        // For a buy, the ladder sits rangeOffsetTicks below the displayed bid; for a sell, above
        // the ask. For example, a bid of 100.00 with a tick of 0.25 and 20 ticks gives 95.00.
        if (prices == null)
        	return;

        
        // Calculate the ladder price below the bid or above the ask
        double ladderPrice = (testSide == Side.BUY)? prices.getDisplayBid() - contract.getTickSize() * rangeOffsetTicks:
        	prices.getDisplayAsk() + contract.getTickSize() * rangeOffsetTicks;
        
        // Create new Scale-in by increment description
        LadderOrder descriptor = newScaleInIncrementDescriptor(account, testSide, contract, parentQty, qtyIncrement, priceOffsetTicks, ladderPrice);
        if (descriptor == null){
        	return;
        }

        // Create contingency
        OrderContingency contingency = createContingency(account, descriptor, controller, logger);
        // The first check expects all 11 open as buys and zero exits.
        if (contingency == null) {
        	return;
        }
            
        // Verify number of buys and sells at this point
        if (!verifyEntryAndExit(contingency, buysAfterFill1, 0, parentExits, 
        		buysAfterFill1, 0, controller, logger))
            return;
		
		// Get the first child order
        CVSOrder order1 = waitForFirstOrder(contingency, controller, logger);
        if (order1 == null)
        	return;
        
		// Fill the first child order
        CVSOrder order1Fill = fillOrder(order1, fill1Qty, controller, logger);
        
		// pause() runs before the null check, so it waits even when the fill fails.
		pause();
		if (order1Fill == null)
			return;

        if (!verifyEntryAndExit(contingency, buysAfterFill2, 0, exitsAfterFill1, 
        		buysAfterFill2, 0, controller, logger))
            return;

		// Get the next child order
        order1 = waitForFirstOrder(contingency, controller, logger);
        // The second child is fetched while connected, then filled after the link is dropped.
        if (order1 == null)
        	return;
 
        // Disconnect
        if (!disconnect(controller, logger))
        	return;
        // This fill is issued between disconnect and reconnect, so the contingency can only learn
        // of it once reconnected.
        pause();
        
		// Fill the second child order while disconnected
        order1Fill = fillOrder(order1, fill2Qty, controller, logger);
        
		pause();
		// A failed fill reconnects and returns here.
		if (order1Fill == null) {
			reconnect(controller, logger);
			return;
		}

        if (!reconnect(controller, logger))
        	return;
        pause();

		// This is checked only after reconnect. The 3 filled while disconnected must show as 6
		// exits, with 5 open (3+2).
		if (!verifyEntryAndExit(contingency, buysAfterFill3, 0, exitsAfterFill2,
				buysAfterFill3, 0, controller, logger))
			return;
        
        // Get the next child order
        order1 = waitForFirstOrder(contingency, controller, logger);
        if (order1 == null)
        	return;
 
		// Fill the third child order
        order1Fill = fillOrder(order1, fill3Qty, controller, logger);
        
		pause();
		if (order1Fill == null)
			return;

        // Nine are filled, leaving only the last child of 2 open.
        if (!verifyEntryAndExit(contingency, buysAfterFill4, 0, exitsAfterFill3,
        		buysAfterFill4, 0, controller, logger))
        	return;
        

		// Get the next child order
        order1 = waitForFirstOrder(contingency, controller, logger);
        if (order1 == null)
        	return;
 
        // Fill the fourth child order
        order1Fill = fillOrder(order1, fill4Qty, controller, logger);
        
		pause();
		if (order1Fill == null)
			return;

        // All 11 are filled, so exits equal parentQty and nothing stays open.
        if (!verifyEntryAndExit(contingency, buysAfterFill5, 0, exitsAfterFill4,
        		buysAfterFill5, 0, controller, logger))
        	return;
        
		// Verify that the parent is complete
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger))
        	return;
        
		// This is reached only when every step passed.
		succeed("passed");
	}

}
