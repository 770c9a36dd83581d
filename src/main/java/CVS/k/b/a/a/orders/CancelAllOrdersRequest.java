package CVS.k.b.a.a.orders;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.order.OrderSource;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.SecurityCache;
import CVS.order.action.OrderActionFactory;
import CVS.contingency.OrderContingency;
import CVS.events.EventSink;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderIdentity;
import app.order.text.OrderStatusHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.action.Action2;

/**
 * Cancels an account's working and unplaced orders, optionally limited to one instrument, either
 * at once or through a preview.
 */
public class CancelAllOrdersRequest
	extends AbstractFunction {

	public CancelAllOrdersRequest(String input, String[] parameters, QelServer host) {
		super(input, parameters, host);
	}

	@Override
	public String getName() {
		return "reqCancelAllOrders";
	}

	@Override
	public void calculate(String... params) {
		if (params == null) {
			reportError("Invalid arguments");
			return;
		}
		// Expects provider, account, instrument id and confirm flag. An empty instrument id means
		// all instruments.
		if (params.length != 4) {
			reportError("Invalid number of arguments");
		} else {
			CancelAllOrdersTask task = new CancelAllOrdersTask(this, params);
			ContextRegistry.getOrCreateInstance().getContext("QELCancelAllOrders").submit(task);
		}
	}

	/**
	 * Runs the request; scheduled on the request context.
	 * 
	 * @param cmdParams	Command parameters
	 */
	@SuppressWarnings("unused")
	void runRequest(String[] cmdParams) {
		try {
			// get account
			String paramProvider= cmdParams[0].trim();
			if (paramProvider == null || (paramProvider.length() == 0)) {
				this.reportError("Provider not specified");
				return;
			}
			String paramAccount = cmdParams[1].trim();
			if (paramAccount == null || (paramAccount.length() == 0)) {
				this.reportError("Account not specified");
				return;
			}
			AccountDescription acnt = PositionDetailUtils.findAccount(paramProvider, paramAccount);
			if (acnt == null) {
				this.reportError("Invalid account '" + paramAccount + "'");
				return;
			}
			// get instr (need only for instrument orders to be cancelled)
			Contract instr = null;
			String paramId = cmdParams[2].trim();
			if (paramId != null && paramId.length() > 0) {
				instr = SecurityCache.getInstance().getSecurity(paramId);
				if (instr == null) {
					this.reportError("Invalid instrument '" + paramId + "'");
					return;
				}
			}
			// determine whether we close immediately or with confirmation
			String paramConfirm = cmdParams[3].trim();
			PreviewMode mode = PreviewMode.NO_GUI;
			String algoName = null;
			// Only the exact text "ON" selects the preview. Anything else cancels without a GUI.
			if (paramConfirm != null && paramConfirm.equals("ON")) {
				mode = PreviewMode.PREVIEW;
				algoName = "RTD";
			} else {
				algoName = "WS-algo";
			}
			// order event
			OrderEvent ev = new OrderEvent(
				acnt.getDescriptor(), algoName, "Requested via RTD", "Excel RTD"
			);
			// Only the immediate path uses a name containing "algo", so only that path marks the
			// event as automatic.
			if (algoName != null && algoName.toLowerCase().contains("algo")) {
				ev.setAuto(true);
			}
			ev.setOrderSource(OrderSource.EXCEL);
			// update orders
			String repr = "";
			if (mode == PreviewMode.NO_GUI) {
				repr = this.cancelImmediately(acnt, instr, ev);
			} else {
				repr = this.cancelWithConfirmation(acnt, instr, ev);
			}
			// report cxl
			repr += (" for account " + paramAccount);
			if (instr != null) {
				repr += (" and instrument " + paramId);
			}
			// A cancel step that failed returns "", so the message then starts with " for
			// account".
			this.reportError(repr);
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "cancelAllOrdersTask");
			this.reportError("Exception when trying to cancel all orders.");
		}
	}

	/**
	 * Cancels all working and unplaced client orders for the given account and
	 * the current trading mode, and possibly for an instrument.
	 * 
	 * @param acnt	The account that will have orders closed.
	 * @param instr	Used when canceling only for an instrument.
	 * @param ev  	The order event.
	 * @return	String representation for the orders canceled.
	 */
	private String cancelImmediately(AccountDescription acnt, Contract instr, OrderEvent ev) {
		String retVal = "";
		try {
			// obtain the orders - we first cancel the working orders
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
			ObjectList workingOrders = this.getWorkingOrders(api, acnt, tradingMode, instr);
			// ... next we cancel the new orders
			ObjectList unplacedOrders = this.getUnplacedOrders(api, acnt, tradingMode, instr);
			// check & report if no orders
			int sz1 = workingOrders.size();
			int sz2 = unplacedOrders.size();
			if (sz1 == 0 && sz2 == 0) {
				return "No orders to cancel";
			} else {
				// Unplaced orders are cancelled through their contingencies before any
				// working-order cancel is sent.
				int kept1 = 0;
				// ... cancel the unplaced client orders
				this.cancelUnplacedImmediately(api, unplacedOrders, ev);
				// ... send cancel for the working orders using an Action
				for (int i = 0; i < sz1; i++) {
					CVSOrder order = (CVSOrder) workingOrders.get(i);
					Action2 cxl = OrderActionFactory.createAction(
						order.getAccountRef(), order.getThisOrderId(), ev , null
					);
					// One action is sent per working order. It counts as cancelled only when the
					// first result is an OrderIdentity with no error.
					Object res = api.getSession().execute(cxl);
					if (res instanceof ObjectListView) {
						// use the result to check
						ObjectListView resList = (ObjectListView) res;
						if (resList.first() instanceof OrderIdentity) {
							OrderIdentity ident = (OrderIdentity) resList.first();
							if (ident.getInfo() == null) {
								kept1++;
							}
						}
					}
					// Spaces out the cancels, so 20 working orders add at least one second.
					Thread.sleep(50);
				}
				// report cxl status
				if (sz1 > 0 && sz2 > 0) {
					// Unplaced orders are counted as all cancelled, since no per-order result is
					// taken for them here.
					retVal = "Canceled " + kept1 + " out of " + sz1 + " working orders and "
							+ sz2  + " out of " + sz2 + " unplaced client orders";
				} else if (sz1 > 0) {
					retVal = "Canceled " + kept1 + " out of " + sz1 + " working orders";
				} else {
					retVal = "Canceled " + sz2  + " out of " + sz2 + " unplaced client orders";
				}
				unplacedOrders.release();
				workingOrders.release();
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "processCxlAllImmediately");
		}
		return retVal;
	}

	/**
	 * Cancels all working and unplaced client orders for the given account and
	 * the current trading mode, and possibly for an instrument, with preview.
	 * 
	 * @param acnt	The account that will have orders closed.
	 * @param instr	Used when canceling only for an instrument.
	 * @param ev  	The order event.
	 * @return	String representation for the orders canceled.
	 */
	private String cancelWithConfirmation(
		AccountDescription acnt, Contract instr, OrderEvent ev
	) {
		String retVal = "";
		try {
			// obtain the orders - we first cancel the working orders
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
			ObjectList workingOrders = this.getWorkingOrders(api, acnt, tradingMode, instr);
			// ... next we cancel the unplaced orders
			ObjectList unplacedOrders = this.getUnplacedOrders(api, acnt, tradingMode, instr);
			// check & report if no orders
			int sz0 = workingOrders.getView().size();
			int sz1 = unplacedOrders.size();
			if (sz0 == 0 && sz1 == 0) {
				return "No orders to cancel";
			} else {
				int kept0 = 0, kept1 = 0;
				// Merging lets one batch action preview and cancel both kinds together.
				workingOrders.addAll(unplacedOrders.getView());
				// send cancel for the working orders using an Action
				Action2 cxl = OrderActionFactory.createAction(
					workingOrders.getView(), PreviewMode.PREVIEW, ev
				);
				Object res = api.getSession().execute(cxl);
				if (res instanceof ObjectListView) {
					ObjectListView list = (ObjectListView) res;
					// Only error-free identities of the working orders, the first sz0 of the batch,
					// are counted; the results come back sorted, so they are matched by order id.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) instanceof OrderIdentity) {
							OrderIdentity ident = (OrderIdentity) list.get(i);
							if (ident.getInfo() == null && ident.getOrderId() != null) {
								for (int j = 0; j < sz0; j++) {
									if (ident.getOrderId().equals(((CVSOrder) workingOrders.get(j)).getThisOrderId())) {
										kept0++;
										break;
									}
								}
							}
						}
					}
				}
				// unplaced client - re-obtain
				unplacedOrders.clear();
				// Unplaced orders still present were not cancelled. Example: 5 before and 2 after
				// reports "3 out of 5".
				unplacedOrders = this.getUnplacedOrders(api, acnt, tradingMode, instr);
				kept1 = unplacedOrders.size();
				// report cxl status
				if (sz0 > 0 && sz1 > 0) {
					retVal = "Canceled " + kept0 + " out of " + sz0 + " working orders and "
							+ (sz1-kept1)  + " out of " + sz1 + " unplaced client orders";
				} else if (sz0 > 0) {
					retVal = "Canceled " + kept0 + " out of " + sz0 + " working orders";
				} else {
					retVal = "Canceled " + (sz1-kept1)  + " out of " + sz1 + " unplaced client orders";
				}
				unplacedOrders.release();
				workingOrders.release();
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "processCxlAllConfirmation");
		}
		return retVal;
	}

	/**
	 * @param api	The api.
	 * @param acnt 	The account.
	 * @param tradingMode	The trading mode.
	 * @param instr	Optional.
	 */
	private ObjectList getWorkingOrders(
		OrderEntryAPI api, AccountDescription acnt, TradingMode tradingMode, Contract instr 
	) {
		// The list is never null. On failure it is empty or partial, so callers can always take
		// its size.
		ObjectList retVal = new ObjectList();
		try {
			Object aux = null;
			// Get all working orders.
			ObjectListView workingOrders = null;
			if (instr != null) {
				workingOrders = api.getWorkingOrdersForContract(acnt, tradingMode, instr);
			} else {
				workingOrders = api.getWorkingOrders(acnt, tradingMode);
			}
			// erase transient orders - unless some parked ones
			for (int i = 0; i < workingOrders.size(); i++) {
				CVSOrder order = (CVSOrder) workingOrders.get(i);
				// Working orders are always kept. Pending or active ones are kept only when parked
				// or accepted, and the rest are dropped as transient.
				if (OrderStatusHelper.isWorking(order)) {
					retVal.add(order);
				} else if (OrderStatusHelper.isPendingOrActive(order)) {
					if (OrderStatusHelper.isParked(order) || order.isAccepted()) {
						retVal.add(order);
					}
				}
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "Cxl all - getWorkingOrders");
		}
		return retVal;
	}

	/**
	 * @param api	The api.
	 * @param acnt 	The account.
	 * @param tradingMode	The trading mode.
	 * @param instr	Optional.
	 */
	private ObjectList getUnplacedOrders(
		OrderEntryAPI api, AccountDescription acnt, TradingMode tradingMode, Contract instr 
	) {
		ObjectList retVal = new ObjectList();
		try {
			// With an instrument, its active orders are used. Without one, the account's new
			// orders are used.
			if (instr != null) {
				ObjectListView unplacedOrders = api.getActiveOrders(acnt, tradingMode, instr);
				retVal.addAll(unplacedOrders);
			} else {
				ObjectListView unplacedOrders = api.getNewOrders(acnt, tradingMode);
				retVal.addAll(unplacedOrders);
			}
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "Cxl all - getWorkingOrders");
		}
		return retVal;
	}

	/**
	 * @param api	The api.
	 */
	private void cancelUnplacedImmediately(OrderEntryAPI api, ObjectList unplacedOrders, OrderEvent ev) {
		try {
			Account paperAcnt = api.getBookForMode(TradingMode.PAPER);
			EventSink paperSink = null;
			if (paperAcnt != null) {
				paperSink = paperAcnt.getEventSink();
			}
			Account liveAcnt = api.getBookForMode(TradingMode.LIVE);
			EventSink liveSink = null;
			if (liveAcnt != null) {
				liveSink = liveAcnt.getEventSink();
			}
			// first we call onCancel() on all contingencies
			for (int i = 0; i < unplacedOrders.size(); i++) {
				CVSOrder o = (CVSOrder) unplacedOrders.get(i);
				TradingMode tMod = o.getAccount().getTradingMode();
				ObjectListView clones = api.getOrdersForEntry(o, tMod);
				if (clones != null) {
					for (OrderContingency cont : (Iterable<OrderContingency>) clones) {
						cont.onCancel(o);
						// Updates go to the book matching the order's own account mode. If that
						// book is absent, no event is fired.
						if (tMod == TradingMode.PAPER) {
							if (paperSink != null) {
								paperSink.fireContingencyUpdated(cont, tMod);
							}
						} else {
							if (liveSink != null) {
								liveSink.fireContingencyUpdated(cont, tMod);
							}
						}
					}
				}
			}
			// then we call onCancelDone() on all contingencies
			ObjectList kept = new ObjectList();
			for (int i = 0; i < unplacedOrders.size(); i++) {
				CVSOrder o = (CVSOrder) unplacedOrders.get(i);
				TradingMode tMod = o.getAccount().getTradingMode();
				ObjectListView clones = api.getOrdersForEntry(o, tMod);
				if (clones != null) {
					for (OrderContingency cont : (Iterable<OrderContingency>) clones) {
						Pair2 lp = new Pair2(o, cont);
						kept.add(lp);
					}
				}
			}
			for (Pair2 lp : (Iterable<Pair2>) kept) {
				CVSOrder o2 = (CVSOrder) lp.getKey();
				OrderContingency cont = (OrderContingency) lp.getValue();
				if (cont != null) {
					cont.onCancelDone(o2);
					TradingMode tMod = o2.getAccount().getTradingMode();
					if (tMod == TradingMode.PAPER) {
						if (paperSink != null) {
							paperSink.fireContingencyUpdated(cont, tMod);
						}
					} else {
						if (liveSink != null) {
							liveSink.fireContingencyUpdated(cont, tMod);
						}
					}
				}
			}
			kept.release();
		} catch (Throwable x) {
			ErrorReporter.report(x, this.getClass(), "Cxl all unplaced client immediatelly");
		}
	}
	
}
