/*
 * Runs a trailing-stop scenario that spans a connection drop. It places a SELL 5 trailing stop 100
 * ticks below the bid, moves the simulated price up 10 ticks and back down 10, then disconnects
 * and reconnects. Only after reconnecting does it check that entry and exit each still show 5 with
 * none filled. The constructor just records the planned steps, and a null or false result from any
 * inherited helper ends execute early.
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

public class ContingencyDisconnectScenario extends TrailingStopScenarioBase {

	public ContingencyDisconnectScenario(){
		super("C - create the contingency, then move market, disconnect, reconnect");
		
		appendLog(  "Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog(  "Move market away: +10 ticks");
		appendLog(  "Move market closer: -10 ticks");

		appendLog(  "Disconnect");
		appendLog(  "Reconnect");

		appendLog(  "Verify: Buy 5 STOP");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		
		// The registry's primary contract name, when present, replaces the default prefix as the
		// key passed to loadContract.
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
		
		// For SELL the stop price is bid minus tick size times 100, e.g. bid 12.5 and tick 0.01
		// give 12.5 - 1.0 = 11.5; the snapshot's last price becomes the chase activation price.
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

		// Two pauses follow each +2 step; five steps give a 10-tick rise that the next loop undoes
		// exactly.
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
		
		// The disconnect comes after the price has stopped moving, and a failure in either
		// disconnect or reconnect ends the run before any verification.
		if( !disconnect(controller, logger))
			return;
		
		pause();
		
		if( !reconnect(controller, logger))
			return;
		
		pause();

		// The expected figures are unchanged by the reconnect: entry 5 with 0 filled, exit 5 with
		// 0 filled.
		if( !verifyEntryAndExitPlaced(aContingency, 
				aEntryQuantity, aEntryFilledQuantity, aExitQuantity, aExitFilledQuantity,
				controller, logger))
			return;
		
		// The cleanup with cancelAll is reached only when every step above passed.
		succeed("passed");
		pause();
		aPricesController.cancelAll();
		pause();
		pause();
	}
	
}
