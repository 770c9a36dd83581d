/*
 * Relays position additions and removals to the owning TradesRecapMonitor. An event calls
 * notifyChanged when its account equals the monitored account, or when the monitored account is an
 * AccountGroup2 that contains it. Both callbacks apply the same test, and nothing happens while
 * the monitor's account is null.
 */
package CVS.trades.recap2;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;

class AccountMonitorAdapter extends NoOpParkCareListener
{
	final TradesRecapMonitor owner;

	AccountMonitorAdapter(TradesRecapMonitor owner)
	{
		super();
		this.owner = owner;
	}

		@Override
		public void firePositionsAdded(AccountDescription accountRef,
				OrderEntry position, boolean cleared)
		{
			// The account is read from the owner on every event, so once the monitor's release has
			// nulled it, events stop producing notifications.
			AccountDescription accountGroup = owner.getAccount();

			if (accountGroup != null)
			{
				if (accountGroup.equals(accountRef))
					owner.notifyChanged();
				else if (accountGroup instanceof AccountGroup2)
				{
					AccountGroup2 group = (AccountGroup2) accountGroup;
					if (group.containsAccount(accountRef))
						owner.notifyChanged();
				}
			}
		}

		@Override
		public void firePositionsRemoved(AccountDescription accountRef,
				OrderEntry position, boolean cleared)
		{
			AccountDescription accountGroup = owner.getAccount();

			if (accountGroup != null)
			{
				if (accountGroup.equals(accountRef))
					owner.notifyChanged();
				else if (accountGroup instanceof AccountGroup2)
				{
					AccountGroup2 group = (AccountGroup2) accountGroup;
					if (group.containsAccount(accountRef))
						owner.notifyChanged();
				}
			}
		}

}
