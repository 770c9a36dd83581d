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
import CVS.xml.XmlNode;

/**
 * Increment - I - trigger a save, fill the second placed order, then load
 * 
 * Placed new Scale-in by Increment: Buy 10, incremental qty = 3, incremental offset = 2
 * Verify:   Buy 11 placed (3 + 3 + 3 + 1)
 * Verify:   Exit 0 filled
 * Fill 1st order:  +3
 * Verify:   Buy 7 placed (3 + 3 + 1)
 * Verify:   Exit 3 filled
 * Save
 * Fill 2nd order:  +3
 * Load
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
public class IncrementSaveFillLoad extends ScaleInLevelTestBase {
	
	/**
	 * Create the test and its step description.
	 */
	public IncrementSaveFillLoad() {
		// These steps mirror the class Javadoc. Keep both in step with the quantities set in
		// execute.
		super("Increment - I - trigger a save, fill the second placed order, then load");
		
		appendLog("Placed new Scale-in by Increment: Buy 10, incremental qty = 3, incremental offset = 2");
        appendLog("Verify: Buy 11 placed (3 + 3 + 3 + 1)");
        appendLog("Verify: Exit 0 filled");
        appendLog("Fill 1st order: +3");
        appendLog("Verify: Buy 7 placed (3 + 3 + 1)");
        appendLog("Verify: Exit 3 filled");
        appendLog("Save");
        appendLog("Fill 2nd order: +3");
        appendLog("Load");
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
		
		// This name is used only when the registry has no primary contract.
		String testName = "QM1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null)
			testName = primaryContract.getName();

		// Test parameters - change these to set up a different test sequence
		Side testSide = Side.BUY;			// Buy or Sell side of the market
        int parentQty = 10;    				// quantity for the parent scale-in order
        int qtyIncrement = 3;				// quantity increment for each child order
        int priceOffsetTicks = 2;			// incremental offset for each child order
        int rangeOffsetTicks = 20;			// number of ticks from initial bid/ask range
        int parentExits = 0;  				// nothing filled yet, so should be zero
        
        // Fill quantities and expected buy/exit quantities of the parent order.
        int fill1Qty = 3;  				// fill the first child order
        // Each check after fill N uses buysAfterFill(N+1) with exitsAfterFillN. For example, 10
        // split by 3 gives 3+3+3+1, and after the first 3 fill, 7 stay open.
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
        
		// No open buys are expected once the fourth child fills.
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
        // The first check expects all 10 open as buys and zero exits.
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

		// Get the most recent buy order
        CVSOrder order2 = waitForFirstOrder(contingency, controller, logger);
        // order2 is fetched from the original contingency before the save.
        if (order2 == null)
        	return;
        
        // Save the current contingency
        XmlNode config = saveContingency(contingency, controller, logger);
        if (config == null)
        	return;

		// The save comes before this fill, so the saved config is taken when only the first child
		// has filled.
		pause();
        
		// Fill the second child order
        CVSOrder order2Fill = fillOrder(order2, fill2Qty, controller, logger);
        
		pause();
		if (order2Fill == null)
			return;

		// Load Contingency
        OrderContingency loadedContingency = loadContingency(config, controller, logger);
        // This contingency is loaded from a config saved before the second fill. The check below
        // expects 6 exits, so the load must pick up the fill made after the save.
        if (loadedContingency == null)
        	return;

		pause();

		// The expected state is 6 exits with 4 open (3+1).
		if (!verifyEntryAndExit(loadedContingency, buysAfterFill3, 0, exitsAfterFill2,
				buysAfterFill3, 0, controller, logger))
			return;
		
		// Get the most recent buy order
        CVSOrder order3 = waitForFirstOrder(loadedContingency, controller, logger);
        if (order3 == null)
        	return;
        
		// Fill the third child order
        CVSOrder order3Fill = fillOrder(order3, fill3Qty, controller, logger);
        
		pause();
		if (order3Fill == null)
			return;
		

        // Nine are filled, and only the last child of 1 stays open.
        if (!verifyEntryAndExit(loadedContingency, buysAfterFill4, 0, exitsAfterFill3,
        		buysAfterFill4, 0, controller, logger))
        	return;
        

		// Get the 4th child order
        CVSOrder order4 = waitForFirstOrder(loadedContingency, controller, logger);
        if (order4 == null)
        	return;
        
		// Fill the 4th order
        CVSOrder order4Fill = fillOrder(order4, fill4Qty, controller, logger);
        
		pause();
		if (order4Fill == null)
			return;
		
        // All 10 are filled, so exits equal parentQty and nothing stays open.
        if (!verifyEntryAndExit(loadedContingency, buysAfterFill5, 0, exitsAfterFill4,
				buysAfterFill5, 0, controller, logger))
			return;
		
	
		// Verify that the parent is complete
        if (!verifyStatus(loadedContingency, OrderState2.COMPLETE_FILLED, controller, logger))
        	return;
        
		// This is reached only when every step passed.
		succeed("passed");
	}

}
