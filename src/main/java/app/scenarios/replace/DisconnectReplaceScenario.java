/*
 * Checks that a trailing-limit contingency reflects changes made while the connection is down. It
 * places a SELL 5 limit 100 ticks above the ask, disconnects, fills 1 of the first order and
 * replaces that order's quantity with 2. After reconnecting it expects entry 2 with 0 filled and
 * exit 2 with 1 filled. The first order is captured before disconnecting, and both the fill and
 * the replace act on it while disconnected. Every failure exit after the disconnect calls
 * reconnect before returning.
 */
package app.scenarios.replace;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;

public class DisconnectReplaceScenario extends TrailingLimit {

	public DisconnectReplaceScenario(){
		
		super("L - disconnect, partial fill, replace, reconnect");
		
		appendLog(  "Create: Sell 5 @ASK + 100 ticks");
		appendLog(  "Disconnect");
		appendLog(  "Partial fill: +1");
		appendLog(  "Replace:  Sell 4 @ASK + 100");
		appendLog(  "   with:  Sell 2 @ASK + 100");
		appendLog(  "Reconnect");
		appendLog(  "Verify: Sell 2");
		appendLog(  "Verify: Entry 0 / 3 filled");
		appendLog(  "Verify: Exit 1 / 3 filled");
	}
	

	@Override
	protected void execute(ContingencyController controller,	TestLogger logger) {
		
		// The primary contract's name, when the registry has one, replaces the default prefix as
		// the key for loadContract.
		String aAccount = "ECL1-";
		Contract aContract = OrderSlotRegistry.getInstance().getPrimary();
		if( aContract != null)
			aAccount = aContract.getName();
		
		//Constants
		/** orders action */
		final Side aSide = Side.SELL;

		/** order quantity */
		final int aQuantity = 5;
		
		/** quantity to be filled from the initial order*/
		final int aInitialFill = 1;

		/** order quantity */
		final int aNewQuantity = 2;
		
		/** offset from best price */
		final int aStopLimitTicks = 100;
		
		/** /verify: entry quantity*/
		final int aInitialEntryQuantity = 5;

		/** verify: exit quantity*/
		final int aInitialExitQuantity = 5;
		
		/** verify: exit filled quantity*/
		final int aInitialExitFilledQuantity = 0;

		/** /verify: entry quantity*/
		final int aNewEntryQuantity = 2;
		
		/** verify: exit quantity*/
		final int aNewExitQuantity = 2;
		
		/** verify: exit filled quantity*/
		final int aNewExitFilledQuantity = 1;

		
		AccountDescription aAccountDescription = loadAccount(controller, logger);
		if( aAccountDescription == null)
			return;
		
		Contract aContractCriteria = loadContract(aAccount, controller, logger);
		if( aContractCriteria == null)
			return;

		PricesController aPricesController = loadPricesController(aSide, aContractCriteria, controller, logger);
		if( aPricesController == null)
			return;

		aPricesController.sendPending();

		PriceSnapshot aPriceSnapshot = aPricesController.createSnapshot();
		if( aPriceSnapshot == null)
			return;
		
		// For SELL the limit goes above the market at ask plus 100 ticks, e.g. ask 20.0 and tick
		// 0.1 give 20.0 + 10.0 = 30.0; BUY would use the bid minus the same offset. The last price
		// is passed as the best price.
		TriggerOrder aOrderDescriptor = createTrailingLimit(aAccountDescription, aSide, aQuantity,
				aContractCriteria,	aSide == Side.BUY ? 
						aPriceSnapshot.getDisplayBid() - aContractCriteria.getTickSize()*aStopLimitTicks : 
						aPriceSnapshot.getDisplayAsk() + aContractCriteria.getTickSize()*aStopLimitTicks,
				aPriceSnapshot.getLast());
		if( aOrderDescriptor == null)
			return;


		OrderContingency aContingency = createContingency(aAccountDescription, aOrderDescriptor, 
				controller, logger);
		if( aContingency == null)
			return;
		
		pause();
		
		// Before any change both legs must show 5 with nothing filled.
		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, 0, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;

		// The first order is taken while still connected; the fill and the replace below both use
		// this reference.
		CVSOrder aInitialReplacedOrder = waitForFirstOrder(aContingency, controller, logger);
		if( aInitialReplacedOrder == null)
			return;
		
		//disconnect
		if( !disconnect(controller, logger))
			return;

		pause();
		pause();
		
		//fill
		CVSOrder aFilledOrder = fillOrder(aInitialReplacedOrder, aInitialFill, controller, logger);
		
		pause();
		pause();
		
		// A failed fill still reconnects before returning.
		if( aFilledOrder == null ) {
			reconnect(controller, logger);
			return;
		}
		
		//replace
		CVSOrder aReplacedOrder = replaceOrderQty(aInitialReplacedOrder, aNewQuantity, controller, logger);
		// replaceOrderQty gets the original reference, not the order returned by fillOrder; a
		// failed replace also reconnects first.
		if( aReplacedOrder == null) {
			reconnect(controller, logger);
			return;
		}
		
		pause();
		pause();
		
		//reconnect
		if( !reconnect(controller, logger))
			return;
		// After reconnecting, the new quantity and the single fill must show on both legs: entry 2
		// with 0 filled, exit 2 with 1 filled.
		pause();
		
		if( !verifyEntryAndExitPlaced(aContingency, 
				aNewEntryQuantity, 0, aNewExitQuantity, aNewExitFilledQuantity, 
				controller, logger))
			return;
		
		// cancelAll and the final pauses run only when every check has passed.
		succeed("passed");
		pause();
		aPricesController.cancelAll();
		pause();
		pause();
	}
}
