package CVS.H.a.quote;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

/**
 * Order entry listener of one algo trading account: order updates of that account reach the data
 * source as order changes, fills and positions as status changes. detach() unregisters it.
 */
class InvalidConditionsMessage extends NoOpParkCareListener {

	private TdaTradingDataSource owner;
	private final AccountDescription account;

	InvalidConditionsMessage(TdaTradingDataSource owner, AccountDescription account) {
		this.owner = owner;
		this.account = account;
		OrderEntryAPI.getInstance().addListener(this);
	}

	public void detach() {
		OrderEntryAPI.getInstance().removeListener(this);
		owner = null;
	}

	private TdaTradingDataSource ownerFor(AccountDescription acc) {
		return (account != null && account.equals(acc)) ? owner : null;
	}

	@Override
	public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper) {
		TdaTradingDataSource ds = ownerFor(acc);
		if (ds != null)
			ds.notifyOrderChanged(order);
	}

	@Override
	public void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, boolean paper) {
		TdaTradingDataSource ds = ownerFor(acc);
		if (ds != null)
			ds.notifyOrderChanged(order);
	}

	@Override
	public void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, boolean paper) {
		TdaTradingDataSource ds = ownerFor(acc);
		if (ds != null)
			ds.notifyAlgoChanged(fill);
	}

	@Override
	public void firePositionsAdded(AccountDescription acc, OrderEntry position, boolean paper) {
		TdaTradingDataSource ds = ownerFor(acc);
		if (ds != null)
			ds.notifyAlgoChanged(position);
	}

	@Override
	public void firePositionsRemoved(AccountDescription acc, OrderEntry position, boolean paper) {
		TdaTradingDataSource ds = ownerFor(acc);
		if (ds != null)
			ds.notifyAlgoChanged(position);
	}
}
