/*
 * Turns order, position, contingency and account events into calls on the host's coarseListener.
 * Order and position events are forwarded only when their account is the current account or
 * belongs to the current account group. Contingency add, remove and update events are forwarded
 * for any account. Action-end notices, account changes and a null contingency update mark the
 * whole model for refresh.
 */
package CVS.options.chain;

import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class ForwardingListener extends NoOpParkCareListener implements AccountNotifier
{
	ForwardingListener(FuturesTableModel host)
	{
		super();
		Objects.requireNonNull(host);
		this.host = host;
	}
	
	final FuturesTableModel host; 
	
	/**
		*	Checks if the account is the current account or
		*	belongs to the current account group.
		*/
	private boolean isOwnEvent(AccountDescription account)
	{
		if(account == null)
		{
			return false;
		}
		
		// With no order-entry API instance the event counts as foreign, before the controller is
		// asked for the current account.
		if(OrderEntryAPI.getInstance() == null)
		{
			return false;
		}
		
		AccountDescription current = OrderEntryController.getInstance().getCurrentAccountState();
		if(current == null)
		{
			return false;
		}
		
		// A group matches any member account; a single account must be equal to the event's
		// account.
		if(current instanceof AccountGroup2)
		{
			AccountGroup2 group = (AccountGroup2) current; 
			return group.containsAccount(account);
		}
		else
		{
			return current.equals(account);
		}
	}
	
	@Override
	public void fireOrderUpdated(AccountDescription account,
		CVSOrder order, boolean immediate)
	{
		if(isOwnEvent(account))
		{
			host.coarseListener.addChange(order.getContract());
		}
	}
	
	@Override
	public void firePositionsAdded(AccountDescription account,
		OrderEntry entry, boolean immediate)
	{
		if(isOwnEvent(account))
		{
			// For position events, entry.getPrice() is passed as the contract that changed.
			host.coarseListener.addChange(entry.getPrice());
		}
	}
	
	@Override
	public void firePositionsRemoved(AccountDescription account,
		OrderEntry entry, boolean immediate)
	{
		if(isOwnEvent(account))
		{
			host.coarseListener.addChange(entry.getPrice());
		}		
	}
	
	@Override
	public void fireActionEnded(EventType event, Object cookie)
	{
		// Mark the entire model as changed.
		host.coarseListener.markClosed();
	}
	
	@Override
	public void fireContingencyAdded(OrderContingency conti,
		boolean immediate)
	{
		// Contingency additions and removals are forwarded without an account check.
		host.coarseListener.addChange(conti.getContract());
	}
	
	@Override
	public void fireContingencyRemoved(OrderContingency conti,
		boolean immediate)
	{
		host.coarseListener.addChange(conti.getContract());
	}
	
	@Override
	public void fireContingencyUpdated(OrderContingency conti,
		boolean immediate)
	{
		if(conti != null)
		{
			host.coarseListener.addChange(conti.getContract());
		}
		else
		{
			// Without a contingency, the entire model is updated.
			host.coarseListener.markClosed();
		}
	}
	
	@Override
	public void notifyAccount(TradingMode newMode, AccountDescription account)
	{
		host.coarseListener.markClosed();
	}
}
