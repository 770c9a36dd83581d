/*
 * Runs a scripted check of a VWAP buy of 20 on paper trading. It builds the order, generates its
 * tickets and wraps it in a contingency, then checks filled and unplaced quantities at three
 * points in time before requiring COMPLETED. Finally it inspects the working orders for the
 * contract, and each entry-role order must be manual when the contingency manager is enabled, or
 * automated when it is not. VwapStrategy helpers do the loading, waiting and checking. Any failed
 * step returns without calling succeed, and every exit after generator creation removes the
 * listener.
 */
package CVS.test.scenarios;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.VwapTicketsGenerator;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.contingency2.ContingencyManager;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

public class ManualAutomaticOrdersTest extends VwapStrategy {

	public ManualAutomaticOrdersTest() {
		super("I - Manual/Automatic orders verification");
		
		appendLog("Placed new VWAP: Buy 20 in 3 chunks determined in real-time at place");
		appendLog("Verify: Buy 20 unplaced, divided in chunks");
		appendLog("Wait: 5 seconds");
		appendLog("Verify the unplaced/filled quantity");
		appendLog("Wait: 1 minute");
		appendLog("Verify the unplaced/filled quantity");
		appendLog("Wait: 1 minute");
		appendLog("Verify: Exit 20 filled");
		appendLog("Verify: COMPLETED");
		appendLog("Verify if the 3 orders are manual, if Allow Interaction is ON: isManual = true");
		appendLog("Verify if the 3 orders are automated, if Allow Interaction is OFF: isAutomated = true");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log) {
		// Get the configurations
		String contract = "ES1-";
		// When a primary slot contract is set, its name replaces the "ES1-" default.
		Contract termSelector = OrderSlotRegistry.getInstance().getPrimary();
		if(termSelector != null) {
			contract = termSelector.getName();
		}
		
		Side side = Side.BUY;
		int qty = 20;
		int slices = 5;
		// durationSec and intervalSec go to createVwapOrder, and intervalSec is also the wait
		// before the second and third checks.
		final int intervalSec = 60;
		final int durationSec = 120;

		// Load other info
		AccountDescription account = loadAccount(controller, log);
		if(account == null) {
			return ;
		}
		Contract selector = loadContract(contract, controller, log);
		if(selector == null) {
			return ;
		}
		if(loadRange(side, selector, controller, log) == null) {
			return ;
		}
		
		// Create a new contingency
		VolumeWeightedOrder order = createVwapOrder(account, side, selector, qty, slices, durationSec, intervalSec);
		if(order == null) {
			return ;
		}
		
		// Generate a list of 3 orders
		VolumeWeightedOrder auto = order;
		// getListener() is attached before generate and detached on each later exit. After one
		// pause per slice, getCurrentState() becomes the order's list.
		VwapTicketsGenerator generator = new VwapTicketsGenerator();
		generator.addListener(getListener());
		generator.generate(auto);
		
		for(int i = 1; i <= slices; ++i) {
			pause();
		}
		auto.setOrderList(getCurrentState());
		
		OrderContingency contingency = createContingency(account, order, controller, log);
		if(contingency == null) {
			generator.removeListener(getListener());
			return ;
		}
		ObjectListView<CVSOrder> list = contingency.getLinkedOrders();
		// A missing or empty list of linked orders ends the test, which also keeps the
		// trailing-separator trim below off an empty buffer.
		if(list == null || (list != null && list.size() == 0)) {
			generator.removeListener(getListener());
			return ;
		}
		
		final int size = list.size();
		int[] extractedQuantities = new int[size];
		int sumOfQuantities = 0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < size; ++i) {
			CVSOrder unplaced = list.get(i);
			extractedQuantities[i] = unplaced.getTotalQty();
			sumOfQuantities += extractedQuantities[i];
			sb.append(extractedQuantities[i]  + ", ");
		}
		// The substring drops the final ", "; for chunks 7, 7 and 6 the line reads "VWAP was
		// placed in chunks of: 7, 7, 6".
		log.log("VWAP was placed in chunks of: " + sb.substring(0, sb.length() - 2));
		
		// Check if the sum of quantities is equal to the order quantity
		if(sumOfQuantities != qty) {
			generator.removeListener(getListener());
			return ;
		}
		
		// Check the quantities that should be filled/placed
		final int q3 = qty;
		
		// Verify the state of the order
		final int expExitU = qty - extractedQuantities[0];
		// With chunks 7, 7 and 6, the first check expects expEntryF 7, expEntryU and expExitU 13,
		// and both UF values 0.
		final int expExitUF = 0;
		final int expEntryF = extractedQuantities[0];
		final int expEntryU = qty - extractedQuantities[0];
		final int expEntryUF = 0;
		
		// Verify the state of the order after two cycles
		final int expExitU2 = qty - extractedQuantities[0] - extractedQuantities[1];
		// With chunks 7, 7 and 6, the second check expects expEntryF2 14 and expEntryU2 and
		// expExitU2 6.
		final int expExitUF2 = 0;
		final int expEntryF2 = extractedQuantities[0] + extractedQuantities[1];
		final int expEntryU2 = qty - extractedQuantities[0] - extractedQuantities[1];
		final int expEntryUF2 = 0;
		
		// Verify the state of the order after three cycles
		final int expExitU3 = 0;
		// After the third interval, all 20 are expected filled on entry with nothing left
		// unplaced.
		final int expExitUF3 = 0;
		final int expEntryF3 = q3;
		final int expEntryU3 = 0;
		final int expEntryUF3 = 0;
		
		// Test step 1:
		waitSeconds(slices, controller, log);
		// The first wait reuses slices as a number of seconds, 5 here, before checking the first
		// chunk.
		if(!verifyEntryAndExit(contingency, expEntryU, expEntryUF, expEntryF, expExitUF, expExitU, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		
		// Test step 2
		waitSeconds(intervalSec, controller, log);
		if(!verifyEntryAndExit(contingency, expEntryU2, expEntryUF2, expEntryF2, expExitUF2, expExitU2, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
				
		// Test step 3:
		waitSeconds(intervalSec, controller, log);
		if(!verifyEntryAndExit(contingency, expEntryU3, expEntryUF3, expEntryF3, expExitUF3, expExitU3, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		if(!verifyStatus(contingency, OrderState2.COMPLETED, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		
		pause();
		
		// Get all orders
		ObjectListView<CVSOrder> workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
				account, TradingMode.PAPER, selector);
		// A null result from the paper-mode working-order query ends the test without passing.
		if(workingOrders == null) {
			generator.removeListener(getListener());
			return ;
		}
		
		for(CVSOrder workingOrder : workingOrders) {
			if(workingOrder == null) {
				generator.removeListener(getListener());
				return ;
			}
			// Only orders the contingency reports as ENTRY are checked; orders with any other role
			// are skipped.
			ContingencyRole role = contingency.orderRelation(workingOrder);
			if(role != ContingencyRole.ENTRY) {
				continue;
			}
			else {
				// Extract the global flag enabled
				boolean enabled = ContingencyManager.getInstance().isEnabled();
				// The manager's global flag, read for each entry order, picks the expectation:
				// enabled requires verifyManual and disabled requires verifyAutomated.
				if(enabled) {
					if(!verifyManual(workingOrder, log)) {
						generator.removeListener(getListener());
						return ;
					}
				}
				else {
					if(!verifyAutomated(workingOrder, log)) {
						generator.removeListener(getListener());
						return ;
					}
				}
			}
		}
		
		// succeed is reached only if every check above passed; the listener is detached
		// afterwards, as on the failure paths.
		this.succeed("passed");		
		// Remove VWAP extracted orders from audit
		generator.removeListener(getListener());	
	}
}
