/*
 * Runs scenario E: places a 5-lot automated best-ask sell and verifies the order at one tick under
 * the ask, then moves the ask down and verifies the replacement. It then drops the connection,
 * fills the order in full while disconnected, reconnects, and expects the final counts and
 * COMPLETE_FILLED. The checks show whether the contingency picks up a fill that happened while it
 * was offline. Every step goes through inherited helpers sharing the controller and logger, and
 * any failed step returns early without succeed.
 */
package CVS.contingency.tests;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.AutoBestAskOrder;
import CVS.orderentry2.AccountDescription;

public class CreateMoveAskReconnectFillTest extends BestAskTestBase {
	
	public CreateMoveAskReconnectFillTest () {
		super ("E - create the contingency, then move ask, disconnect, " +
				"fill placed, reconnect");
		
		appendLog ("Create: Sell 5 @ASK - 1 tick");
		appendLog ("Verify: Order placed at ASK - 1 tick");
		appendLog ("Move ask: -2 ticks");
		appendLog ("Verify: Sell 5 order @ 1 tick below latest best ask");
		appendLog ("Verify: Entry 0 / 5 filled");
		appendLog ("Verify: Exit 0 / 5 filled");
		appendLog ("Disconnect");
		appendLog ("Fill placed: +5");
		appendLog ("Reconnect");
		appendLog ("Verify: Entry 0 / 5 filled");
		appendLog ("Verify: Exit 5 / 5 filled");
		appendLog ("Verify: COMPLETE FILLED");
	}

	@Override
	protected void execute(ContingencyController _controller, TestLogger _logger) {
		// The primary contract's name replaces this fixed symbol when one is registered.
		String symbol = "LBR1-";
		Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
		if (primaryContract != null) {
			symbol = primaryContract.getName();
		}
		Side side = Side.SELL;
		int quantity = 5;
		int plusTicks = 30;
		int minusTicks = 30;
		int ticksAboveAsk = 1;
		int newAskTicks = 2;
		// These values are checked before the disconnect, on both the first and the replacement
		// order.
		int expectedEntryFilled = 5;
		int expectedEntryRemaining = 0;
		int expectedExitFilled = 5;
		int expectedExitRemaining = 0;
		// These values are expected once the fill is seen after reconnecting: 0, 0, 0 and 5.
		int expectedEntryFilledFinal = 0;
		int expectedEntryRemainingFinal = 0;
		int expectedExitFilledFinal = 0;
		int expectedExitRemainingFinal = 5;
		
		AccountDescription accountDescription = loadAccount (_controller, _logger);
		if (accountDescription == null)
			return;
		Contract contract = loadContract (symbol, _controller, _logger);
		if (contract == null)
			return;
		PricesController pricesController = loadPricesController (side, contract, 
														_controller, _logger);
		if (pricesController == null)
			return;
		pricesController.sendPending();
		
		PriceSnapshot priceSnapshot = pricesController.createSnapshot();
		if (priceSnapshot == null)
			return;
		
		// This second snapshot supplies the ask used for the bounds and the first price check.
		double ask = pricesController.createSnapshot().getAsk();
		_logger.log ("Market: current ask = " + ask);
		
		// The bounds are the ask minus and plus 30 ticks, rounded to tick. With ask 200.0 and tick
		// 1.0 they are 170.0 and 230.0.
		double minAskPrice =  PriceTicks
				.roundToTick (contract, PriceTicks.subtractTicks(contract, ask,
			 			minusTicks));
		double maxAskPrice =  PriceTicks
				.roundToTick(contract, PriceTicks.addTicks (contract, ask,
						plusTicks));
		
		AutoBestAskOrder descriptor = createBestAskDescriptor (accountDescription, quantity, contract, priceSnapshot.getAsk(), minAskPrice, maxAskPrice, ticksAboveAsk);
		if (descriptor == null)
			return;
		
		OrderContingency contingency = createContingency 
						(accountDescription, descriptor,
												_controller, _logger);
		if (contingency == null)
			return;
		
		pause();
		pause();
		CVSOrder cvsOrder = waitForFirstOrder (contingency, _controller,
																_logger);
		if (cvsOrder == null)
			return;
		double placedPrice = cvsOrder.getPrice();
		_logger.log ("Order placed at: " + placedPrice);
		// The first order must sit one tick under the starting ask; with the numbers above, that
		// is 199.0.
		if (contract.compareValues
				(placedPrice, PriceTicks.subtractTicks
						(contract, ask, ticksAboveAsk)) != 0) {
			_logger.log ("Verify: Order placed at ASK - 1 tick: FALSE");
			return;
		}
		_logger.log ("Verify: Order placed at ASK - 1 tick: TRUE");
		if (!verifyEntryAndExitPlaced (contingency, expectedEntryFilled, 
				expectedEntryRemaining, expectedExitFilled, expectedExitRemaining,
						_controller, _logger))
			return;
		_logger.log ("Market: ask = " + pricesController.createSnapshot().getAsk() + 
				" start moving:");
		_logger.indentIn();
		
		// The ask is pushed 3 ticks down: the 1-tick offset plus the 2-tick move.
		int newAskTicksInTotal = ticksAboveAsk + newAskTicks;
		pricesController.adjustAsk (- newAskTicksInTotal);
		pause();
		pause();
		_logger.log ("Ask moved in " + newAskTicksInTotal + 
				" ticks. ask = " + pricesController.createSnapshot().getAsk() +
				". Order replaced - create new best ask.");
		_logger.indentOut();
		_logger.log ("Market: ask = " + pricesController.createSnapshot().getAsk() + 
				" stop moving.");
		pause();
		pause();
		
		// The ask read after the move drives the expected replacement price.
		double newAsk = pricesController.createSnapshot().getAsk();

		// The order is fetched again because the contingency replaces it after the move.
		cvsOrder = waitForFirstOrder (contingency, _controller,
				_logger);
		if (cvsOrder == null)
			return;
		placedPrice = cvsOrder.getPrice();
		_logger.log ("Order placed at: " + placedPrice);
		if (contract.compareValues (placedPrice, PriceTicks.subtractTicks 
				(contract, newAsk, ticksAboveAsk)) != 0) {
			_logger.log ("Verify: Order placed at ASK - 1 tick: FALSE");
			return;
		}
		_logger.log ("Verify: Order placed at ASK - 1 tick: TRUE");
		if (!verifyEntryAndExitPlaced (contingency, 
				expectedEntryFilled, 
				expectedEntryRemaining, 
				expectedExitFilled, 
				expectedExitRemaining,
				_controller, _logger))
			return;
		
		// The disconnect must succeed before the fill, so the fill happens while the session is
		// down.
		if (!disconnect (_controller, _logger))
			return;
		pause();
		
		// The fill targets the replacement order fetched before disconnecting.
		CVSOrder fillResponse = fillOrder (cvsOrder, quantity,
														_controller, _logger);
		// If the fill fails, the test reconnects before returning so the connection is not left
		// down for later tests.
		if (fillResponse == null) {
			reconnect (_controller, _logger);
			return;
		}
		
		// The final counts are only checked after a successful reconnect, since they rely on the
		// fill reaching the contingency.
		if (!reconnect (_controller, _logger))
			return;
		pause();
		
		if (!verifyEntryAndExitPlaced (contingency, 
									expectedEntryFilledFinal, 
									expectedEntryRemainingFinal, 
									expectedExitFilledFinal, 
									expectedExitRemainingFinal,
									_controller, _logger))
			return;
		
		// The fill made while disconnected must leave the contingency COMPLETE_FILLED.
		if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, 
				_controller, _logger))
			return;
		
		// cancelAll and the pauses run only when every check above has passed.
		succeed ("passed");
		pause();
		pricesController.cancelAll();
		pause();
		pause();
	}
}
