/*
 * Runs a trailing-stop scenario that ends in a cancel. It places a SELL 5 trailing stop 100 ticks
 * below the bid, raises the simulated price 10 ticks and lowers it 10 again, and checks that entry
 * and exit each show 5 with none filled. It then cancels the contingency's first order and expects
 * the contingency to reach DELETED. The constructor only records the planned steps with appendLog,
 * and execute does the work through inherited helpers. A null or false result from any helper ends
 * the run before succeed.
 */
package CVS.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;

public class ContingencyCancelScenario extends TrailingStopScenarioBase {

	public ContingencyCancelScenario(){
		super("B - create the contingency, then move market, then cancel contingency");
		
		appendLog("Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog("Move market away: +10 ticks");
		appendLog("Move market closer: -10 ticks");

		appendLog(  "Verify: Buy 5 STOP");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
		appendLog(  "Cancel");
		appendLog(  "Verify: DELETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		
		// The account name starts as a fixed prefix and is replaced by the primary contract's name
		// when the registry has one; it is only used as the lookup key for loadContract.
		String aAccount = "ECL1-";
		Contract aContract = OrderSlotRegistry.getInstance().getPrimary();
		if( aContract != null)
			aAccount = aContract.getName();
		
		//Constants
		/** orders action */
		final Side aSide = Side.SELL;

		/** order quantity */
		final int aQuantity = 5;
		
		/** offset from best price */
		final int aTrailingTrigger = 100;

		/** /verify: entry quantity*/
		final int aEntryQuantity = 5;

		/** verify: exit quantity*/
		final int aExitQuantity = 5;
		
		/** verify: entry filled quantity*/
		final int aEntryFilledQuantity = 0;

		/** verify: exit filled quantity*/
		final int aExitFilledQuantity = 0;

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
		
		// With SELL the stop is the displayed bid minus 100 ticks, e.g. bid 50.00 and tick 0.25
		// give 50.00 - 25.00 = 25.00; BUY would use the ask plus the same offset. The last price
		// goes in as the chase activation price.
		TriggerOrder aOrderDescriptor = createStopDescriptor(aAccountDescription, aSide, aQuantity, 
				aContractCriteria,	aSide == Side.BUY ? 
						aPriceSnapshot.getDisplayAsk() + aContractCriteria.getTickSize()*aTrailingTrigger : 
							aPriceSnapshot.getDisplayBid() - aContractCriteria.getTickSize()*aTrailingTrigger,
				aPriceSnapshot.getLast());
		if( aOrderDescriptor == null)
			return;

		OrderContingency aContingency = createContingency(aAccountDescription, 
				aOrderDescriptor, controller, logger);
		if( aContingency == null)
			return;
		
		pause();
		
		logger.log("Market: mkt = " + aPricesController.createSnapshot().getLast() + " start moving:");
		logger.indentIn();

		// Five steps of +2 raise the price 10 in total, with two pauses after each step before the
		// log reads the new last price.
		for( int i = 0; i < 5; i++){
			aPricesController.adjustPrices( 2);
			pause();
			pause();
			logger.log("Market moved away "+ 2 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}
		// Five steps of -2 bring the price back to its starting level, which the log reports as
		// the order waiting.
		for( int i = 0; i < 5; i++){
			aPricesController.adjustPrices( -2);
			pause();
			pause();
			logger.log("Market moved closer "+ 2 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order is waiting.");
		}
	
		logger.indentOut();
		logger.log("Market: mkt = " + aPricesController.createSnapshot().getLast() + " stop moving.");
		
		pause();
		pause();
		
		if( !verifyEntryAndExitPlaced(aContingency, 
				aEntryQuantity, aEntryFilledQuantity, aExitQuantity, aExitFilledQuantity,
				controller, logger))
			return;
		
		pause();
		
		// Only the contingency's first order is cancelled; the status check that follows expects
		// that single cancel to put the whole contingency into DELETED.
		CVSOrder aReplacedOrder = waitForFirstOrder(aContingency, controller, logger);
		if( aReplacedOrder == null)
			return;
		
		pause();
		
		if( !cancelOrder(aReplacedOrder, controller, logger))
			return;
		
		if( !verifyStatus(aContingency, OrderState2.DELETED, controller, logger))
			return;
		
		// cancelAll runs only on this success path; every earlier return skips it.
		succeed("passed");
		pause();
		aPricesController.cancelAll();
		pause();
		pause();
	}
}
