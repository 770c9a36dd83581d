/*
 * Drives a chasing trailing-limit SELL 5 through a scripted series of one-unit price steps. After
 * each group it checks that entry and exit still show 5 with none filled, and that the working
 * entry order sits at the expected tick gap above the last price. The inherited
 * createChasingTrailingLimit builds the order from a 100-tick activation trigger, a 5-tick
 * trailing trigger and a 3-tick offset. verifyEntryPrice reads the first unfilled ENTRY order and
 * compares its price through the contract. Finally the price climbs 100 ticks, the first order is
 * filled manually for 5, and the legs are checked once more; any failed check returns before
 * succeed.
 */
package app.scenarios.replace;

import CVS.collections.ObjectListView;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contract.Contract;

public class ContingencyChaseScenario extends TrailingLimit {

	public ContingencyChaseScenario(){
		super("M - create the contingency, then move market to start chasing, then revert to fill");
		
		appendLog("Offset: 100 ticks");
		appendLog(  "Create: Sell 5 @MKT + offset");
		
		
		appendLog(  "Chase: 5 ticks");
		appendLog(   "Trigger: 3 ticks");

		appendLog(  "--------------------------------------");
		appendLog(  "Move market: -5 ticks (activate chase)");
		appendLog(  "Verify: Sell 5 @MKT + offset");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");

		appendLog(  "--------------------------------------");
		appendLog(  "Move market: -1 ticks (do nothing)");
		appendLog(  "Verify: Sell 5 @MKT + offset + 1");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");

		appendLog(  "--------------------------------------");
		appendLog(  "Move market: -2 ticks (adjust price)");
		appendLog(  "Verify: Sell 5 @MKT + offset");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
		appendLog(  "--------------------------------------");
		appendLog(  "Move market: +5 ticks (do nothing)");
		appendLog(  "Verify: Sell 5 @MKT + offset - 5");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");

		appendLog(  "--------------------------------------");
		appendLog(  "Move market: -3 ticks (do nothing)");
		appendLog(  "Verify: Sell 5 @MKT + offset - 2");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
		appendLog(  "--------------------------------------");
		appendLog(  "Move market: -4 ticks (do nothing)");
		appendLog(  "Verify: Sell 5 @MKT + offset + 2");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
		appendLog(  "--------------------------------------");
		appendLog(  "Move market: -1 tick (adjust price)");
		appendLog(  "Verify: Sell 5 @MKT + offset");
		appendLog(  "Verify: Entry 0 / 5 filled");
		appendLog(  "Verify: Exit 0 / 5 filled");
		
		appendLog(  "--------------------------------------");
		appendLog(  "Move market: +100 ticks (end chase)");
		appendLog(  "Verify: Entry 5 / 5 filled");
		appendLog(  "Verify: Exit 5 / 5 filled");
		
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {

		// The primary contract's name replaces the default prefix when the registry has one, and
		// is used only to look up the contract.
		String aAccount = "ECL1-";
		Contract aContract = OrderSlotRegistry.getInstance().getPrimary();
		if( aContract != null)
			aAccount = aContract.getName();
		
		//Constants
		/** orders action */
		final Side aSide = Side.SELL;

		/** order quantity */
		final int aQuantity = 5;
		
		// 100 is both the activation trigger handed to the order builder and the tick gap between
		// last price and entry price that every price check expects after a re-price.
		final int aChaseActivationTrigger = 100;

		final int aTrailingTrigger = 5;

		// The price checks below expect the entry to be re-priced when the gap reaches 100 + 3
		// ticks, not before.
		final int aOffset = 3;
		
		/** /verify: entry quantity*/
		final int aInitialEntryQuantity = 5;

		/** verify: exit quantity*/
		final int aInitialExitQuantity = 5;
		
		/** verify: entry filled quantity*/
		final int aInitialEntryFilledQuantity = 0;

		/** verify: exit filled quantity*/
		final int aInitialExitFilledQuantity = 0;
		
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
		
		// Only the snapshot's last price is used, not bid or ask, so the whole script measures
		// distances from last.
		TriggerOrder aOrderDescriptor = createChasingTrailingLimit(aAccountDescription, aSide, aQuantity,
				aContractCriteria,	aChaseActivationTrigger, aTrailingTrigger, aOffset,
				aPriceSnapshot.getLast());
		if( aOrderDescriptor == null)
			return;

		OrderContingency aContingency = createContingency(aAccountDescription, aOrderDescriptor, 
				controller, logger);
		if( aContingency == null)
			return;
		
		pause();
		

		// The first price check uses the creation snapshot: with start price L, the entry must be
		// at L + 100 ticks, with one adjustPrices unit counted as one tick, as every expected
		// price here does.
		logger.log("Market: mkt = " + aPricesController.createSnapshot().getLast() + " start moving:");
		logger.indentIn();

		//price to activate - chasing started
		if( !verifyEntryPrice(aContingency, aPriceSnapshot.getLast() + aContractCriteria.getTickSize()*aChaseActivationTrigger, logger))
			return;
		
		
		// Five single-unit drops move last to L-5.
		for( int i = 0; i < 5; i++){
			aPricesController.adjustPrices(-1);
			pause();
			pause();
		}
		logger.log("Market moved away "+ 5 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order replaced - following the market.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;
		
		// The entry is expected at L+95, again 100 above the new last, so it followed the market.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*aChaseActivationTrigger, logger))
			return;
		
		for( int i = 0; i < 1; i++){
			aPricesController.adjustPrices(-1);
			pause();
			pause();
		}
		logger.log("Market moved away 1 tick. mkt = " + aPricesController.createSnapshot().getLast() + ". Order is waiting.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;
		
		// One more drop puts last at L-6 while the entry is expected to stay at L+95, a gap of
		// 101.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*(aChaseActivationTrigger+1), logger))
			return;
		
		for( int i = 0; i < 2; i++){
			aPricesController.adjustPrices(-1);
			pause();
			pause();
		}
		logger.log("Market moved away "+ 2 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order replaced - following the market.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;

		// Two more drops would make the gap 103; the check expects it pulled back to 100, so last
		// is L-8 and the entry L+92.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*aChaseActivationTrigger, logger))
			return;
		
		for( int i = 0; i < 5; i++){
			aPricesController.adjustPrices(1);
			pause();
			pause();
		}
		logger.log("Market moved closer "+ 5 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order is waiting.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;

		// Five rises to L-3 leave the entry at L+92, 95 ticks above; no upward move in this script
		// expects a re-price.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*(aChaseActivationTrigger - 5), logger))
			return;
		
		for( int i = 0; i < 3; i++){
			aPricesController.adjustPrices(-1);
			pause();
			pause();
		}
		logger.log("Market moved away "+ 3 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order is waiting.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;

		// Three drops to L-6 give a gap of 98, below the re-price point.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*(aChaseActivationTrigger-2), logger))
			return;
		
		for( int i = 0; i < 4; i++){
			aPricesController.adjustPrices(-1);
			pause();
			pause();
		}
		logger.log("Market moved away "+ 4 + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order is waiting.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;

		// Four drops to L-10 give a gap of 102, still one short of the 103 that triggered before.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*(aChaseActivationTrigger+2), logger))
			return;
		
		for( int i = 0; i < 1; i++){
			aPricesController.adjustPrices(-1);
			pause();
			pause();
		}
		logger.log("Market moved away 1 tick. mkt = " + aPricesController.createSnapshot().getLast() + ". Order replaced - following the market.");

		if( !verifyEntryAndExitPlaced(aContingency, 
				aInitialEntryQuantity, aInitialEntryFilledQuantity, aInitialExitQuantity, aInitialExitFilledQuantity,
				controller, logger))
			return;

		// One more drop to L-11 reaches 103, and the entry is expected back at 100 above, at L+89.
		if( !verifyEntryPrice(aContingency, 
				aPricesController.createSnapshot().getLast() + aContractCriteria.getTickSize()*(aChaseActivationTrigger), logger))
			return;
		
		// aStep is a tenth of the trigger but at least 1. Here 100/10 = 10, and the loop runs for
		// i = 0, 10, ..., 80, nine steps of +10. The total equals the trigger only when the
		// trigger divides evenly by the step.
		int aStep = Math.max(1, aChaseActivationTrigger/10);
		for( int i = 0; i < aChaseActivationTrigger-aStep; i+=aStep){
			aPricesController.adjustPrices(aStep);
			pause();
			pause();
		}

		// The last +10 step is kept out of the loop; after it last is L-11 + 100 = L+89, the entry
		// price, and the log reports the fill.
		for( int i = 0; i < 1; i++){
			aPricesController.adjustPrices(aStep);
			pause();
			pause();
		}
		logger.log("Market moved closer "+ aChaseActivationTrigger + " ticks. mkt = " + aPricesController.createSnapshot().getLast() + ". Order filled - end chase.");
		
		// The fill is simulated rather than waited for: the first contingency order is fetched and
		// filled for 5, the initial exit quantity.
		CVSOrder aFillOrder = waitForFirstOrder(aContingency, controller, logger);
		if( aFillOrder == null)
			return;
		
		CVSOrder aFilledOrder = fillOrder(aFillOrder, aInitialExitQuantity, controller, logger);
		
		pause();
		pause();
		
		// The null check on the fill result comes after two pauses, not right after fillOrder.
		if( aFilledOrder == null )
			return;
		
		// After the fill the expected figures are entry 0 with 0 filled and exit 0 with 5 filled,
		// in the argument order entry quantity, entry filled, exit quantity, exit filled.
		if( !verifyEntryAndExitPlaced(aContingency, 
				0, 0, 0, 5,
				controller, logger))
			return;
		
		// indentOut is reached only on the success path; every earlier return leaves the logger
		// indented.
		logger.indentOut();
		logger.log("Market: mkt = " + aPricesController.createSnapshot().getLast() + " stop moving.");
		
		pause();
		pause();
		
		succeed("passed");
		pause();
		aPricesController.cancelAll();
		pause();
		pause();
	}

	/**
	 * Returns true only when a first unfilled ENTRY order exists and its price matches; a null
	 * list, a null first order or a mismatch each call fail with a message and return false.
	 */
	private boolean verifyEntryPrice( OrderContingency aContingency, 
			double aPrice, TestLogger logger) {
		
		logger.log("Verify: price = " + aPrice);
		
		ObjectListView aList = aContingency.getUnfilledOrders(ContingencyRole.ENTRY);
		if( aList != null){
			CVSOrder aOrder = (CVSOrder)aList.first();
			if( aOrder != null){
				// The comparison goes through the contract's compareValues rather than == on the
				// two doubles, and only a result of 0 counts as a match.
				if(aContingency.getContract().compareValues( aPrice, aOrder.getPrice()) == 0){
					return true;
				}
				else{
					fail("order price is not "+ aPrice +", it is " + aOrder.getPrice());
					return false;
				}
			}
		}
		fail("order not available");
		return false;
	}
}
