package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;

/**
 * Provides access to order entry.
 */
public class OrderEntryProxy extends LifecycleObject {
	/**
	 * When null, getOrder falls back to the controller's current account state.
	 */
	AccountDescription order;
	TradingMode session;
	Contract contract;
	private Contract proxiedContract;
	/**
	 * Acquired from OrderWindowCache with contractListener; it is released before a new one is
	 * acquired and in release.
	 */
	private PositionWatcher subscription;
	private ObjectList listeners;

	/**
	 * Listener for order entry changes.
	 */
	private ProxyOrderListener orderListener = new ProxyOrderListener(this);

	/**
	 * Listener for contract changes
	 */
	private ProxyContractListener contractListener = new ProxyContractListener(this);

	/**
	 * Creates a new instance of this object.
	 * 
	 */
	public OrderEntryProxy() {
		// Registering here keeps this proxy reachable from the controller until release removes
		// the listener.
		listeners = new ObjectList(1);
		OrderEntryController.getInstance().addListener(orderListener);
		this.session = OrderEntryController.getInstance().getTradingMode();
	}

	@Override
	public void release() {
		// The guard makes repeated release calls do nothing.
		if (isReleased2())
			return;
		
		OrderEntryController.getInstance().removeListener(orderListener);
		if (subscription != null)
			OrderWindowCache.getInstance().release(subscription, contractListener);
		listeners.release();
		super.release();
	}

	/**
	 * Sets the order book to view.
	 * @param order
	 */
	public void setOrder(AccountDescription order) {
		// Setting the same instance again does nothing, except for an AccountGroup2 of type
		// ENTIRE_BOOK, which is always cleared and resubscribed.
		if (this.order == order) {
			if (order == null || !(order instanceof AccountGroup2))
				return;
			AccountGroup2 g = (AccountGroup2)order;
			if (g.getAccountType() != AccountType.ENTIRE_BOOK)
				return;
		}
		ContextRegistry.getOrCreateInstance().getContext("OE").submit(new ForwardOrderTask(this, order));
		resubscribe(order, this.contract);
	}
	
	/**
	 * Returns the current order book for this proxy.
	 * @return
	 */
	final AccountDescription getOrder() {
		AccountDescription result = this.order;
		if (result == null) {
			result = OrderEntryController.getInstance().getCurrentAccountState();
		}
		return result;
	}

	/**
	 * Sets the contract to proxy.
	 * @param contract
	 */
	public void setContract(Contract contract) {
		// Identical or equal contracts are ignored. A change between null and non-null always goes
		// ahead.
		if (this.contract == contract)
			return;
		if (this.contract != null && contract != null)
			if (this.contract.equals(contract))
				return;
		
		// Failures are reported, not thrown. proxiedContract is assigned before resubscribe, so it
		// can change even when resubscribing fails.
		try {
			this.proxiedContract = this.resolveProxy(contract);
			resubscribe(this.order, contract);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OE - set contract to proxy: " + contract);
		}
	}
	
	/**
	 * Returns the current contract being proxied.
	 * 
	 * <p>If this is a equity, it may differ from the actual contract.
	 * 
	 * @return
	 */
	public Contract getProxiedContract() {
		return this.proxiedContract;
	}
	
	/**
	 * Returns the actual contract vs an underlying proxy.
	 * @param contract
	 * @return
	 */
	private Contract resolveProxy(Contract contract) {
		// A null contract yields null without calling the factory.
		Contract result = null;
		if (contract != null) {
			result = ContractFactory.getInstance().resolveFully(contract);
		}
		
		return result;
	}
	
	/**
	 * Returns a read-only version of the order book for this proxy.
	 * @return
	 */
	public ObjectListView getOrderBook() {
		// Returns null only when the API is missing. On an error, it returns whatever orders were
		// added before the failure, sorted orders first and then loaded orders.
		ObjectListView result = null;
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		if (api == null)
			return null;
		
		ObjectList temp = new ObjectList();
		try {
			Contract contract = this.proxiedContract;
			TradingMode session = OrderEntryController.getInstance().getTradingMode();
			temp.addAll(api.getOrdersSorted(getOrder(), session, contract));
			temp.addAll(api.getLoadedOrders(getOrder(), session, contract));
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "OE - get orders from proxy of " + this.contract);
		}
		result = temp.getView();
		return result;
	}
	
	/**
	 * Uses this.contract, resolved only for equities, unlike getOrderBook, which uses
	 * proxiedContract. Returns null when the API is missing; the account id is null when there is
	 * no order.
	 */
	public NetPosition getOrderOperations() {
		NetPosition result = null;
		
		OrderEntryAPI api = OrderEntryAPI.getInstance();
		Contract contract = this.contract;
		if (ContractFactory.getInstance().isEquity(this.contract))
			contract = ContractFactory.getInstance().resolveFully(contract);
		AccountDescription account = this.getOrder();
		MessageView accountId = null;
		if (account != null)
			accountId = account.getDescriptor();
		TradingMode session = OrderEntryController.getInstance().getTradingMode();
		
		if (api != null) {
			result = api.getPositionFor(accountId, session, contract);
		}
		
		return result;
	}
	
	/**
	 * Adds a listener to receive updates of orders for the currently subscribed order book.
	 * @param listener
	 */
	public void addListener(OrderEntryListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes a listener to stop receiving updates.
	 * @param listener
	 */
	public void removeListener(OrderEntryListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Fired when the orders for the order book are refreshed.
	 */
	final void notifyRefresh() {
		// Walks the live listener list by index, so a listener added or removed during a callback
		// shifts the iteration.
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener x = (OrderEntryListener)this.listeners.get(i);
			x.onRefresh();
		}
	}

	/**
	 * Fired when a bucket changes for the order book.
	 * @param x
	 */
	final void notifyOrderChanged(AccountDescription order, CVSOrder x, boolean estimated) {
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener y = (OrderEntryListener)this.listeners.get(i);
			y.onOrderChanged(order, x, estimated);
		}
	}

	/**
	 * Fired when a bucket changes for the order book.
	 * @param entry
	 */
	final void notifyOrderUpdated(AccountDescription order, OrderEntry entry, boolean user) {
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener y = (OrderEntryListener)this.listeners.get(i);
			y.onOrderUpdated(order, entry, user);
		}
	}

	/**
	 * Notification that the order was removed.
	 * @param order
	 * @param entry
	 * @param user
	 */
	final void notifyOrderRemoved(AccountDescription order, OrderEntry entry, boolean user) {
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener x = (OrderEntryListener)this.listeners.get(i);
			x.onOrderRemoved(order, entry, user);
		}
	}

	/*************************
	 * Contract Notifications
	 *************************/

	/**
	 * Fired when a bucket changes for the contract.
	 * @param x
	 */
	final void notifyContractUpdated(OrderContingency x, boolean estimated) {
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener y = (OrderEntryListener)this.listeners.get(i);
			y.onContractUpdated(x, estimated);
		}
	}

	/**
	 * Notification of a contract removal.
	 * @param contingency
	 * @param estimated
	 */
	final void notifyContractRemoved(OrderContingency contingency, boolean estimated) {
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener x = (OrderEntryListener)this.listeners.get(i);
			x.onContractRemoved(contingency, estimated);
		}
	}


	/**
	 * Fired when a bucket changes for the contract.
	 * @param x
	 */
	final void notifyContractChanged(OrderContingency x, boolean estimated) {
		for (int i=0; i<this.listeners.size(); i++) {
			OrderEntryListener y = (OrderEntryListener)this.listeners.get(i);
			y.onContractChanged(x, estimated);
		}
	}
	
	/**
	 * Fields are set first because getOrder and the refresh task read them. acquire receives
	 * getOrder(), which may be the controller's current account, while this.order can stay null.
	 */
	final void resubscribe(AccountDescription order, Contract proxy) {
		this.order = order;
		this.contract = proxy;
		this.session = OrderEntryController.getInstance().getTradingMode();
		if (this.subscription != null)
			OrderWindowCache.getInstance().release(this.subscription, this.contractListener);
		this.subscription = OrderWindowCache.getInstance().acquire(this.getOrder(), this.session, proxy, this.contractListener);
		ContextRegistry.getOrCreateInstance().getContext("OE").submit(new ProxyRefreshTask(this));
	}
}
