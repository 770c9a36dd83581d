/*
 * Runs the order simulator's loop on a worker thread for the current account, only outside live
 * trading mode. It fills the simulator's contract list and quote map from the cursor, then, while
 * the running flag is set, sleeps and makes a batch of attempts. Each attempt changes the quantity
 * of a random working order once the working count reaches the cursor's count, or else submits a
 * new random order. Any error ends the run and, if it was still running, clears the flag and shows
 * the error.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.action.OrderActionFactory;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.accounts.combo.PreviewMode;
import CVS.order.OrderType;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.WorkerThread;
import CVS.action.Action2;

/**
 * A thread that is used to submit one or more orders at regular time
 * intervals for the current account.  Once the requested number of
 * working orders exists, a working order is modified instead of a new
 * one being created.
 */
class SimulatorThread
	extends WorkerThread {
	private ContractCursor request;
	final OrderSimulator simulator;

	public SimulatorThread(OrderSimulator simulator,
			ContractCursor request) {
		super();
		this.simulator = simulator;
		this.request = request;
	}

	@Override
	public void doWork() {
		try {
			TradingMode tradingMode = OrderEntryController.getInstance()
					.getTradingMode();
			// Live mode shows an error popup and ends the thread before any order is sent.
			if (tradingMode == TradingMode.LIVE) {
				new MessageWindow("You are in live trading mode",
						MessageWindow.errorLevel)
						.showPopupTitled( CVSApplication.getInstance ().getActiveWindow2(),
						"Error", true);

				return;
			}

			AccountDescription desc = OrderEntryController.getInstance()
					.getCurrentAccountState();
			if (desc == null) {

				return;
			}
			MessageView account = desc.getDescriptor();
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			int maxCount = this.request.count();

			// Clearing before the refill means each run uses only the cursor's current contracts.
			this.simulator.contracts.clear();
			this.simulator.contractMap.clear();
			this.simulator.contracts.addAll(this.request.iterator());

			if (this.simulator.contracts.size() == 0) {

				return;
			}

			for (Contract sec : (Iterable<Contract>) this.simulator.contracts) {
				QuoteModel model = ServiceLocator.getInstance().getQuoteHandler()
						.findQuote(sec, BidAskMode.NO_BID_ASK);
				// The map is keyed by each quote's underlying, cast to ComContract.
				this.simulator.contractMap.put((ComContract) model.getUnderlying(), model);
			}

			// The flag is checked only between batches, so a stop lets the current sleep and batch
			// finish first.
			while (this.simulator.running) {

				// timestamp() serves as the pause before each batch and size() as the number of
				// attempts in it.
				sleep(this.request.timestamp());

				for (int index = 0; index < this.request.size(); index++) {
					// Fetched again on each attempt so orders placed or changed earlier in the
					// batch are counted.
					ObjectListView orders = api.getWorkingOrders(desc,
							tradingMode);
					int count = orders.size();

					// see if there are enough orders to modify an order instead
					if (count >= maxCount) {
						int selection = (int) (Math.random() * count);
						CVSOrder state = (CVSOrder) orders.get(selection);

						// A picked order that is not working is skipped, using up that attempt.
						if (!OrderStatusHelper.isWorking(state)) {
							continue;
						}

						int adjustment = this.simulator.randomQuantity();
						MultiLegOrder order = OrderFactory.fromState(state);
						// The random quantity replaces the leg quantity outright, e.g. 7 rather
						// than the old quantity plus 7.
						order.setCurrentLegQuantity(adjustment);

						Action2 action = OrderActionFactory.createAction(
								desc, state.getThisOrderId(), order,
								new OrderEvent(account, "PT-simulator",
								"TEST", "PT-simulator"), "test");
						api.getSession().execute(action, null);
					}
					// create a new order
					else {
						MultiLegOrder order = this.simulator.createRandomOrder(this.request);

						// EVEN and CAB orders, and limit orders left with a NaN price because no
						// quote field gave a base, are skipped without being sent.
						if( order.getRouting () == OrderType.EVEN ||
							order.getRouting () == OrderType.CAB) {
							continue;
						}
						else if( Double.isNaN (order.getPrice ()) &&
							OrderEntryUtilities.isLimitType (
								order.getRouting ())) {
							continue;
						}

						Action2 action = OrderActionFactory.createAction(
								PreviewMode.NO_GUI, desc, order,
								null,
								new OrderEvent(account, "PT-simulator",
								"TEST", "PT-simulator"));
						api.getSession().execute(action, null);
					}
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			// Only a failure while still running clears the flag and shows a popup; if stop
			// already cleared it, the error is only printed.
			if (this.simulator.running) {
				this.simulator.running = false;
				new MessageWindow("Order simulator stopped: " + e,
						MessageWindow.errorLevel)
						.showPopupTitled( CVSApplication.getInstance ().getActiveWindow2(),
						"Error", true);
			}
		}
	}
}
