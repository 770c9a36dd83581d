package CVS.ladder.view2;

import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.OrderEntryListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Order entry events of the ladder's contract: any order or contingency change reloads the
 * working orders shown in the ladder's order columns.
 */
class OrderSourceListener implements OrderEntryListener
{
	final PriceLadderTableModel model;

	OrderSourceListener(PriceLadderTableModel model)
	{
		this.model = Objects.requireNonNull(model);
	}

	private void reload()
	{
		if (!model.disposed)
		{
			model.updateContractView();
		}
	}

	@Override
	public void onOrderChanged(AccountDescription account, CVSOrder order, boolean estimated)
	{
		reload();
	}

	@Override
	public void onOrderUpdated(AccountDescription account, OrderEntry entry, boolean user)
	{
		reload();
	}

	@Override
	public void onOrderRemoved(AccountDescription account, OrderEntry entry, boolean estimated)
	{
		reload();
	}

	@Override
	public void onRefresh()
	{
		reload();
	}

	@Override
	public void onContractUpdated(OrderContingency contingency, boolean estimated)
	{
		reload();
	}

	@Override
	public void onContractRemoved(OrderContingency contingency, boolean estimated)
	{
		reload();
	}

	@Override
	public void onContractChanged(OrderContingency contingency, boolean estimated)
	{
		reload();
	}
}
