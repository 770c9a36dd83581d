package CVS.account.risk.monitor;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Listens to the account source of an AlertsModel. Added and removed accounts are passed on at
 * once; changes are kept as pending and flushed by the model's timer, which also sends the
 * refresh notice once the model is marked dirty.
 */
class AlertsSourceListener implements ArmAccountListener
	{
	final AlertsModel owner;

	//=========================================================
	AlertsSourceListener(AlertsModel owner)
		{
		this.owner = Objects.requireNonNull(owner);
		}

	//=========================================================
	@Override
	public void onAdded(ObjectListView list)
		{
		owner.notifyAdded(list);
		}

	//=========================================================
	@Override
	public void onRemoved(ObjectListView list)
		{
		// Pending updates of removed accounts are dropped before the removal is passed on.
		owner.removeKeys(list);
		owner.notifyRemoved(list);
		}

	//=========================================================
	@Override
	public void onChanged(ObjectListView list)
		{
		owner.putKeys(list);
		}

	//=========================================================
	@Override
	public void onRefresh()
		{
		owner.dirty = true;
		}
	}
