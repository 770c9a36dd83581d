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
 * Increment - E - trigger a disconnect/reconnect after the first fill
 * 
 * Placed new Scale-in by Increment: Buy 10, incremental qty = 3, incremental offset = 3
 * Verify:   Buy 10 placed (3 + 3 + 3 + 1)
 * Verify:   Exit 0 filled
 * Fill 1st order:  +3
 * Verify:   Buy 7 placed (3 + 3 + 1)
 * Verify:   Exit 3 filled
 * Disconnect
 * Reconnect
 * Fill 2nd order: +3
 * Verify:   Buy 4 placed (3 + 1)
 * Verify:   Exit 6 filled
 * Fill 3rd order: +3
 * Verify:   1 placed
 * Verify:   Exit 9 filled
 * Fill 4th order: +1
 * Verify:   0 placed
 * Verify:   Exit 10 filled
 * Verify:   COMPLETED
 */
public class IncrementDisconnectReconnect extends ScaleInLevelTestBase {
	
	/**
	 * Create the test and its step description.
	 */
	public IncrementDisconnectReconnect() {
		// These steps mirror the class Javadoc. Keep both in step with the quantities set in
		// execute when the scenario changes.
		super("Increment - E - trigger a disconnect/reconnect after the first fill");
		
		appendLog("Placed new Scale-in by Increment: Buy 10, incremental qty = 3, incremental offset = 3");
        appendLog("Verify: Buy 10 placed (3 + 3 + 3 + 1)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill 1st order: +3");
        appendLog("Verify: Buy 7 placed (3 + 3 + 1)");
        appendLog("Verify: Exit 3 filled");
        appendLog("Disconnect");
        appendLog("Reconnect");
        appendLog("Fill 2nd order: +3");
        appendLog("Verify: Buy 4 placed (3 + 1)");
        appendLog("Verify: Exit 6 filled");
        appendLog("Fill 3rd order: +3");
        appendLog("Verify: 1 placed");
        appendLog("Verify: Exit 9 filled");
        appendLog("Fill 4th order: +1");
        appendLog("Verify: 0 placed");
        appendLog("Verify: Exit 10 filled");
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
		
		// This name is used only when the registry has no primary contract. Otherwise the primary
		// contract's name replaces it.
		String testName = "QM1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
			testName = primaryContract.getName();

		// Test parameters - change these to set up a different test sequence
		Side testSide = Side.BUY;			// Buy or Sell side of the market
        int parentQty = 10;    				// quantity for the parent scale-in order
        int qtyIncrement = 3;				// quantity increment for each child order
        int priceOffsetTicks = 3;			// incremental offset for each child order
        int rangeOffsetTicks = 20;			// number of ticks from initial bid/ask range
        int parentExits = 0;  				// nothing filled yet, so should be zero
        
        // Fill quantities and expected buy/exit quantities of the parent order.
        int fill1Qty = 10;  				// fill the first child order
        // Each check after fill N compares open buys with buysAfterFill(N+1) and exits with
        // exitsAfterFillN. For example, 10 split by 3 gives 3+3+3+1, and after the first 3 fill, 7
        // remain, which is buysAfterFill2.
        int buysAfterFill1 = 10;			// buy qty before the 1st fill
        int exitsAfterFill1 = 3;        	// exit qty after the 1st fill
        
        int fill2Qty = 3;
		int buysAfterFill2 = 7;
        int exitsAfterFill2 = 6;
        
        int fill3Qty = 3;
		int buysAfterFill3 = 4;
        int exitsAfterFill3 = 9;
        
        int fill4Qty = 1;
		int buysAfterFill4 = 1;
        int exitsAfterFill4 = 10;
        
		// No open buys remain once all four children fill. This is checked just before the
		// COMPLETE_FILLED status check.
		int buysAfterFill5 = 0;
        
        
        // Load the account
        AccountDescription account = loadAccount(controller, logger);
        // Each load step returns null on failure. The test then returns without calling succeed,
        // so it cannot pass.
        if (account == null)
        	return;

        // Load the contract
        Contract contract = loadContract(testName, controller, logger);
        if (contract == null)
        	return;

        
        // Make sure we have a valid bid/ask range.
        PriceSnapshot prices = loadRange(testSide, contract, controller, logger);
        // For a buy, the ladder starts rangeOffsetTicks below the displayed bid; for a sell, that
        // many ticks above the ask. For example, a bid of 100.00 with a tick of 0.25 and 20 ticks
        // gives 95.00.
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
        // The first check expects all 10 open as buys and no exits. The open-buy value is passed
        // in both the second and fifth arguments.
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
        
		// pause() runs before the null check, so the wait happens even when the fill fails.
		pause();
		if (order1Fill == null)
			return;

		// After the first child fills, 7 stay open (3+3+1) and 3 count as exits.
		if (!verifyEntryAndExit(contingency, buysAfterFill2, 0, exitsAfterFill1, 
				buysAfterFill2, 0, controller, logger))
			return;

        // Get the next child order
        order1 = waitForFirstOrder(contingency, controller, logger);
        // This child is fetched while still connected and filled only after reconnect, so the
        // contingency must keep tracking a handle obtained before the link dropped.
        if (order1 == null)
        	return;
 
        // Disconnect, pause and reconnect
        if (!disconnect(controller, logger))
        	return;
        // The fill below runs only after both disconnect and reconnect succeed, each followed by a
        // pause.
        pause();
        if (!reconnect(controller, logger))
        	return;
        pause();
        
        
		// Fill the second child order
        order1Fill = fillOrder(order1, fill2Qty, controller, logger);
        
		pause();
		if (order1Fill == null)
			return;

        // Two children filled gives 3+3 = 6 exits, with 4 open (3+1).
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

        // Nine are filled, and only the last child of 1 stays open.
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

        // All 10 are filled, so exits equal parentQty and no buys stay open.
        if (!verifyEntryAndExit(contingency, buysAfterFill5, 0, exitsAfterFill4,
        		buysAfterFill5, 0, controller, logger))
        	return;
        
		// Verify that the parent is complete
        if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger))
        	return;
        
		// This is reached only when every step passed, because each failure returns earlier.
		succeed("passed");
	}

}
