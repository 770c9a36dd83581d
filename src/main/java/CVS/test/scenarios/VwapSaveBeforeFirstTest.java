/*
 * Runs a scripted VWAP buy of 20 on paper trading. The contingency is saved to XML two seconds
 * after creation and loaded again only after 130 seconds, which is past the 120-second duration
 * given to the order. The only check after loading is that the restored contingency reports
 * DELETED, and succeed is called only if that check and every earlier step passed.
 */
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

public class VwapSaveBeforeFirstTest extends VwapStrategy {

	public VwapSaveBeforeFirstTest() {
		super("H - Create VWAP, save before first scheduled order, "
				+ "load after last scheduled order");
		
		appendLog("Placed new VWAP: Buy 20 in 3 chunks determined in real-time at place");
		appendLog("Verify: Buy 20 unplaced, divided in chunks");
		appendLog("Wait: 2 seconds");
		appendLog("Save");
		appendLog("Wait: 130 seconds");
		appendLog("Load");
		appendLog("Verify: Exit 20 filled");
		appendLog("Verify: DELETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log) {
		// Get the configurations
		String contract = "ECL1-";
		// When a primary slot contract is set, its name replaces the "ECL1-" default.
		Contract termSelector = OrderSlotRegistry.getInstance().getPrimary();
		if(termSelector != null) {
			contract = termSelector.getName();
		}
		
		Side side = Side.BUY;
		int qty = 20;
		int slices = 5;
		final int intervalSec = 60;
		final int shortPause = 2;
		// longPause exceeds durationSec by 10 seconds, so every scheduled slice time has passed
		// before the saved copy is loaded.
		final int longPause = 130;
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
		if(list == null || (list != null && list.size() == 0)) {
			return ;
		}
		
		// Here the chunk quantities are only logged and summed against qty; no expected fill
		// levels are derived from them.
		final int size = list.size();
		final int[] extractedQuantities = new int[size];
		int sumOfQuantities = 0;
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < size; ++i) {
			CVSOrder unplaced = list.get(i);
			extractedQuantities[i] = unplaced.getTotalQty();
			sumOfQuantities += extractedQuantities[i];
			sb.append(extractedQuantities[i]  + ", ");
		}
		log.log("VWAP was placed in chunks of: " + sb.substring(0, sb.length() - 2));
		
		// Check if the sum of quantities is equal to the order quantity
		if(sumOfQuantities != qty) {
			return ;
		}
		
		// Test step 1:		
		waitSeconds(shortPause, controller, log);

		// Save the enlt order
		XmlNode xmlNode = saveContingency(contingency, controller, log);
		// A null save result ends the test without passing.
		if(xmlNode == null) {
			return ;
		}		
		
		// Test step 2
		waitSeconds(longPause, controller, log);
		
		pause();
		
		// Load
		OrderContingency loadedVwap = loadContingency(xmlNode, controller, log);
		if(loadedVwap == null) {
			return ;
		}
		
		// The loaded copy, not the original contingency, is the one that must report DELETED.
		if(!verifyStatus(loadedVwap, OrderState2.DELETED, controller, log)) {
			// Remove VWAP extracted orders from audit
			generator.removeListener(getListener());
			return ;
		}
		this.succeed("passed");
		
		// Remove VWAP extracted orders from audit
		generator.removeListener(getListener());	
	}
}
