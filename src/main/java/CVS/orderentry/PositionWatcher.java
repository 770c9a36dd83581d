/*
 * Relays order, position and contingency events for one account and contract to registered
 * OrderEventListener2 instances. The constructor subscribes the watcher to the OrderEntryAPI
 * singleton as an observer and to the OrderEntryController as an account listener. dispose undoes
 * both, so each instance stays subscribed until it is disposed. Order and position events are
 * passed on only when matches accepts their account and contract. Contingency events are passed on
 * unfiltered. Loading, position-update and account notifications become a plain refresh.
 */
package CVS.orderentry;

import CVS.contingency.OrderContingency;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.events.EventType;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.TradingMode;

import java.util.Vector;

class PositionWatcher extends NoOpParkCareListener implements AccountNotifier{

	private AccountDescription account;
	private TradingMode mode;
	private Contract contract;
	private Vector orders;
	private OrderEntryAPI orderEntry;
	/**
	 * Counter of outstanding hold calls; only isIdle reads it.
	 */
	private int holdCount = 0;
	private boolean disposed = false;

	public PositionWatcher(AccountDescription account,
			final TradingMode paperTradingEnabled, Contract contract){
		this.account = account;
		this.mode = paperTradingEnabled;
		this.contract = contract;
		orders = new Vector();
		orderEntry = OrderEntryAPI.getInstance();
		orderEntry.addObserver(this);
		OrderEntryController.getInstance().addAccountListener(this);
		holdCount = 0;
	}

	/**
	 * The disposed flag makes a second call do nothing. Dropping the contract also makes matches
	 * reject every event that arrives later.
	 */
	void dispose(){
		if(!disposed){
			orderEntry.removeObserver(this);
			OrderEntryController.getInstance().removeAccountListener(this);
			orders.clear();
			orderEntry = null;
			contract = null;
			disposed = true;
		}
	}

	void hold(){
		holdCount++;
	}

	/**
	 * Not bounded below: more unhold than hold calls drive the count negative, which isIdle still
	 * reports as idle.
	 */
	void unhold(){
		holdCount--;
	}

	boolean isIdle(){
		return holdCount <= 0;
	}

	public void addListener(OrderEventListener2 oel){
		orders.add(oel);
	}

	public void removeListener(OrderEventListener2 oel){
		orders.remove(oel);
	}

	private void fireRefresh(){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.elementAt(i)).onRefresh();
	}

	private void fireOrderAdded(AccountDescription account, CVSOrder value, boolean refresh){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.elementAt(i)).onOrderAdded(account, value, refresh);
	}

	private void fireOrderUpdated(AccountDescription account, OrderEntry value, boolean refresh){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.elementAt(i)).onOrderUpdated(account, value, refresh);
	}

	private void fireOrderRemoved(AccountDescription account, OrderEntry value, boolean refresh){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.elementAt(i)).onOrderRemoved(account, value, refresh);
	}

	private void firePositionAdded(OrderContingency value, boolean refresh){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.get(i)).onPositionAdded(value, refresh);
	}

	private void firePositionUpdated(OrderContingency oc, boolean refresh){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.get(i)).onPositionUpdated(oc, refresh);
	}

	private void firePositionRemoved(OrderContingency value, boolean refresh){
		for(int i = 0; i < orders.size(); i++)
			((OrderEventListener2) orders.get(i)).onPositionRemoved(value, refresh);
	}

	@Override
	public void fireActionEnded(EventType type, Object obj){
		// LOADING_DATA and POSITIONS_UPDATED both end in the same full refresh; other event types
		// are ignored.
		if(type == EventType.LOADING_DATA)fireRefresh();
		if(type == EventType.POSITIONS_UPDATED)fireRefresh();
	}

	@Override
	public void firePositionsAdded(AccountDescription account, OrderEntry value, boolean refresh){
		// Filters on the contract returned by the entry's getPrice, and passes a match to
		// listeners as onOrderUpdated.
		if(matches(account, value.getPrice()))fireOrderUpdated(account, value, refresh);
	}

	@Override
	public void firePositionsRemoved(AccountDescription account, OrderEntry value, boolean refresh){
		if(matches(account, value.getPrice()))fireOrderRemoved(account, value, refresh);
	}

	@Override
	public void fireOrderUpdated(AccountDescription account, CVSOrder value, boolean refresh){
		// A matching order update reaches listeners through onOrderAdded.
		if(matches(account, value.getContract()))fireOrderAdded(account, value, refresh);
	}

	@Override
	public void fireContingencyAdded(OrderContingency value, boolean refresh){
		firePositionAdded(value, refresh);
	}

	@Override
	public void fireContingencyRemoved(OrderContingency value, boolean refresh){
		firePositionRemoved(value, refresh);
	}

	@Override
	public void fireContingencyUpdated(OrderContingency oc, boolean refresh){
		firePositionUpdated(oc, refresh);
	}

	@Override
	public void notifyAccount(TradingMode tradingMode, AccountDescription account) {
		// refresh everything.
		fireRefresh();
	}

	/**
	 * Returns true only when both incoming values and both of this watcher's own values are
	 * non-null, the account passes isAccountMatch, and the incoming contract equals this watcher's
	 * contract.
	 */
	private boolean matches(AccountDescription account, Contract contract){
		if(account != null && contract != null && this.account != null &&
				this.contract != null){
			if(!isAccountMatch(account))return false;
			Contract mine = this.contract;
			ContractFactory f = ContractFactory.getInstance();
			// Equity and option contracts are compared in fully resolved form, so a resolved
			// incoming contract can still match the one given at construction.
			if(f.isEquity(mine) || f.isOption(mine))
				mine = f.resolveFully(mine);
			if(contract.equals(mine))return true;
		}
		return false;
	}

	public Contract getContract(){
		return contract;
	}

	public AccountDescription getAccount(){
		return account;
	}

	private boolean isAccountMatch(AccountDescription acct){
		// A group account matches any member it contains, and any other account must be equal;
		// with no account of its own, nothing matches.
		if(account != null){
			if(account instanceof AccountGroup2)return ((AccountGroup2) account)
					.containsAccount(acct);
			else return account.equals(acct);
		}else return false;
	}

}
