/*
 * Polls quotes for the contracts of working non-limit orders and schedules an account status
 * update when any of them moved. The constructor starts an AccountStatusUpdater that calls
 * verifyOrderPrices repeatedly. Each pass first rolls every cached PriceSnapshot2 so current
 * values become previous ones. Then, for each regular account whose provider is QOR or PTS, it
 * gathers contracts, requests quotes through its QuoteSession and stores last, bid and ask in
 * priceCache. Finally it compares each against the previous pass. The changedOrders list is
 * scratch space filled and cleared within each account check, so checks expect one caller at a
 * time.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.FeedSource;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

class OrderPriceVerifier extends LifecycleObject {
	private OrdersManager accountManager;
	private AccountStatusManager listener;
	private AccountsManager orderManager;
	private AccountStatusUpdater updater;
	private Hashtable priceCache;
	private QuoteSession statusProvider;
	private ObjectList changedOrders;

	public OrderPriceVerifier(
			AccountStatusManager _listener,
			AccountsManager _orderManager,
			OrdersManager _accountManager) {
		super();
		accountManager = _accountManager;
		listener = _listener;
		orderManager = _orderManager;
		changedOrders = new ObjectList();
		priceCache = new Hashtable();
		statusProvider = new QuoteSession("ACC",BidAskMode.TOP_BID_ASK);
		// All fields are assigned before the worker starts, so its first pass finds them set.
		updater = new AccountStatusUpdater(this);
		updater.start();
		}

	@Override
	public void release() {
		if (isReleased2()) return;
		// This only marks the loop finished, so a pass may still be running. That is why the
		// verify methods copy the manager fields into locals and return early once they are null.
		updater.markFinished();
		statusProvider.release();
		priceCache.clear();
		changedOrders.release();
		accountManager = null;
		listener = null;
		orderManager = null;
		super.release();
	}

	final void verifyOrderPrices() {
		AccountsManager orderManager = this.orderManager;
		if (orderManager == null) return;
		try {
			ObjectListView accounts = orderManager.getRegularAccounts();
			if (accounts == null || accounts.size() == 0) return;
			AccountDescription na;

			//refresh prices first
			rollPrices();

			//for each account - recalculate price
			for (int i = 0; i < accounts.size(); i++) {
				na = (AccountDescription)accounts.get(i);
				if (na != null) {
					verifyOrderPrice(na);
				}
			}

		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ACC - verify the orders price");
		}
	}

	private void verifyOrderPrice(AccountDescription na) {
		OrdersManager accountManager = this.accountManager;
		AccountStatusManager listener = this.listener;
		if (accountManager == null || listener == null) return;

		try {
			FeedSource source = na.getProvider();
			if (source != FeedSource.QOR && source != FeedSource.PTS) return;

			ObjectListView orders = accountManager.getOrders(na.getDescriptor());
			if (orders == null) return;

			//collect contracts of working non-limit orders
			CVSOrder order;
			Contract contract;
			ObjectList changed = changedOrders;
			boolean changedPrices = false;
			// The orders' backing list is locked while it is read, so it is not changed mid-scan
			// by code that takes the same lock.
			synchronized (orders.getList()) {
				for (int i = 0; i < orders.size(); i++) {
					order = (CVSOrder)orders.get(i);
					if (order != null) {
						if (OrderStatusHelper.isWorking(order) &&
								!OrderEntryUtilities.isLimitType(order.getExchange())) {
							contract = order.getContract();
							if (contract != null) {
								changed.add(contract);
							}
						}
					}
				}
			}
			if (changed.size() > 0) {
				//verify prices and update order attributes
				changedPrices = verifyPrices(changed.getView());
			}
			changed.clear();

			// True when the last, bid or ask price of any contract gathered for this account
			// differs from the previous pass.
			if (changedPrices) {
				listener.scheduleUpdate(na);
			}

		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ACC - verify the orders price for: " + na);
		}
	}

	private boolean verifyPrices(ObjectListView prices) {
		boolean changed = false;
		try {
			ObjectList models = statusProvider.requestQuotes(prices);
			if (models == null) return changed;

			QuoteModel model;
			PriceSnapshot2 ps;
			Contract contract;
			double lastPrice, bid, ask;

			for (int i = 0; i < models.size(); i++) {
				model = (QuoteModel)models.get(i);
				contract = model.getUnderlying();
				//"ls" while trading, otherwise "st"; fall back to "ps"
				lastPrice = model.isTrading() ? model.getValueFor("ls") : model.getValueFor("st");
				if (Double.isNaN(lastPrice)) lastPrice = model.getValueFor("ps");
				bid = model.getValueFor("bd");
				ask = model.getValueFor("ak");

				// Snapshots are keyed by contract and removed only at release, so the cache keeps
				// one entry per contract ever quoted.
				ps = (PriceSnapshot2)priceCache.get(contract);
				if (ps == null) {
					ps = new PriceSnapshot2(this);
					priceCache.put(contract, ps);
				}
				ps.price = lastPrice;
				ps.bid = bid;
				ps.ask = ask;

				// Double.compare treats NaN as equal to NaN, so a quote that is still missing is
				// not a change. Example: prevPrice NaN and price 101.5 is a change, both NaN is
				// not. A new snapshot starts with NaN previous values, so the first real quote for
				// a contract counts as changed.
				if (Double.compare(ps.prevPrice,ps.price) != 0 ||
					Double.compare(ps.prevBid,ps.bid) != 0 ||
					Double.compare(ps.prevAsk,ps.ask) != 0 )
				{
					changed = true;
				}
			}

			models.release();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ACC - verify the prices");
		}
		return changed;
	}

	private void rollPrices() {
		try {
			PriceSnapshot2 ps;
			Collection pscol = priceCache.values();
			for(Iterator pi = pscol.iterator(); pi.hasNext();) {
				ps = (PriceSnapshot2) pi.next();
				ps.prevPrice = ps.price;
				ps.prevBid = ps.bid;
				ps.prevAsk = ps.ask;
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ACC - roll the prices");
		}
	}

}
