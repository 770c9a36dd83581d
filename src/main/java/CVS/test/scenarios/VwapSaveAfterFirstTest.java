package CVS.test.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.VwapTicketsGenerator;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

/**
 * Scenario G: a VWAP is saved after its first chunk fills and reloaded before the last one, and
 * the reloaded copy must finish the schedule.
 */
public class VwapSaveAfterFirstTest extends VwapStrategy {

	public VwapSaveAfterFirstTest() {
		super("G - Create VWAP, save after first scheduled order, "
				+ "load before last scheduled order");
		
		appendLog("Placed new VWAP: Buy 20 in 3 chunks determined in real-time at place");
		appendLog("Verify: Buy 20 unplaced, divided in chunks");
		appendLog("Wait: 8 seconds");
		appendLog("Verify the unplaced/filled quantity");
		appendLog("Save");
		appendLog("Wait: 1 minute");
		appendLog("Load");
		appendLog("Verify the unplaced/filled quantity");
		appendLog("Wait: 50 seconds");
		appendLog("Verify: Exit 20 filled");
		appendLog("Verify: COMPLETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log) {
		// Get the configurations
		String contract = "ES1-";
		Contract termSelector = OrderSlotRegistry.getInstance().getPrimary();
		if(termSelector != null) {
			contract = termSelector.getName();
		}
		
		Side side = Side.BUY;
		int qty = 20;
		// Five pauses are run below, one per slice, before the contingency is loaded.
		int slices = 5;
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
		VwapTicketsGenerator generator = new VwapTicketsGenerator();
		generator.addListener(getListener());
		generator.generate(auto);
		
		for(int i = 1; i <= slices; ++i) {
			pause();
		}
		auto.setOrderList(getCurrentState());
		
		OrderContingency contingency = createContingency(account, order, controller, log);
		if(contingency == null) {
			return ;
		}
		ObjectListView<CVSOrder> list = contingency.getLinkedOrders();
		// With no linked orders, the test ends without calling succeed, so it does not pass.
		if(list == null || (list != null && list.size() == 0)) {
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
		// Cutting two characters drops the trailing ", ". This is safe because the list holds at
		// least one order.
		log.log("VWAP was placed in chunks of: " + sb.substring(0, sb.length() - 2));
		
		// Check if the sum of quantities is equal to the order quantity
		if(sumOfQuantities != qty) {
			return ;
		}
		
		// Check the quantities that should be filled/placed
		final int q3 = qty;
		
		// Verify the state of the order
		int expExitU = qty - extractedQuantities[0];
		int expExitUF = 0;
		int expEntryF = extractedQuantities[0];
		int expEntryU = qty - extractedQuantities[0];
		int expEntryUF = 0;
		
		// Verify the state of the order after two cycles
		int expExitU2 = qty - extractedQuantities[0] - extractedQuantities[1];
		int expExitUF2 = 0;
		int expEntryF2 = extractedQuantities[0] + extractedQuantities[1];
		int expEntryU2 = qty - extractedQuantities[0] - extractedQuantities[1];
		int expEntryUF2 = 0;
		
		// Verify the state of the order after three cycles
		int expExitU3 = 0;
		int expExitUF3 = 0;
		int expEntryF3 = q3;
		int expEntryU3 = 0;
		int expEntryUF3 = 0;
		
		// Test step 1:
		waitSeconds(8, controller, log);
		if(!verifyEntryAndExit(contingency, expEntryU, expEntryUF, expEntryF, expExitUF, expExitU, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		
		// Save the enlt order
		XmlNode xmlNode = saveContingency(contingency, controller, log);
		if(xmlNode == null) {
			return ;
		}
		
		// Test step 2
		waitSeconds(intervalSec, controller, log);
		
		// Load
		OrderContingency loadedVwap = loadContingency(xmlNode, controller, log);
		if(loadedVwap == null) {
			return ;
		}
		pause();
		pause();
		pause();
		// This checks the reloaded instance, not the saved one, so the restored object has to
		// carry the progress made during the wait.
		if(!verifyEntryAndExit(loadedVwap, expEntryU2, expEntryUF2, expEntryF2, expExitUF2, expExitU2, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		
		// Test step 3:
		waitSeconds(50, controller, log);
		if(!verifyEntryAndExit(loadedVwap, expEntryU3, expEntryUF3, expEntryF3, expExitUF3, expExitU3, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		if(!verifyStatus(loadedVwap, OrderState2.COMPLETED, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		this.succeed("passed");	
		// Remove VWAP extracted orders from audit
		generator.removeListener(getListener());	
	}
}
