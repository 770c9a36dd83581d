/*
 * Runs the basic trailing-stop scenario. It places a SELL 5 trailing stop 100 ticks below the bid,
 * raises the simulated price 10 ticks in steps of 2, then lowers it by the same 10. It then checks
 * that entry and exit each show 5 with none filled. Each inherited helper returns null or false on
 * failure, and that ends execute at once.
 */
package CVS.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;

public class ContingencyMoveMarketScenario extends TrailingStopScenarioBase {

	public ContingencyMoveMarketScenario(){
		super("A - create the contingency, then move market");
		
		appendLog(  "Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog(  "Move market away: +10 ticks");
		appendLog(  "Move market closer: -10 ticks");

		appendLog(  "Verify: Buy 5 STOP");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {

		// The default prefix is kept only when the registry has no primary contract; the result is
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

		// sendPending runs before the snapshot, and both the stop price and the chase activation
		// price come from that one snapshot.
		aPricesController.sendPending();

		PriceSnapshot aPriceSnapshot = aPricesController.createSnapshot();
		if( aPriceSnapshot == null)
			return;
		
		// SELL takes the bid minus 100 ticks, e.g. bid 80.0 and tick 0.5 give 80.0 - 50.0 = 30.0,
		// while BUY would add the offset to the ask.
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

		// Each step is followed by two pauses, then the log reads a fresh snapshot's last price.
		for( int i = 0; i < 5; i++){
			aPricesController.adjustPrices( 2);
			pause();
			pause();
			logger.log("Market moved away "+ 2 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}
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
		
		// Passing requires entry quantity 5, entry filled 0, exit quantity 5 and exit filled 0
		// after the price is back at its start.
		if( !verifyEntryAndExitPlaced(aContingency, 
				aEntryQuantity, aEntryFilledQuantity, aExitQuantity, aExitFilledQuantity,
				controller, logger))
			return;
		
		// cancelAll is called only after succeed, so failed runs skip it.
		succeed("passed");
		pause();
		aPricesController.cancelAll();
		pause();
		pause();
	}

}
