/*
 * Callbacks for rows added, removed or changed, each passed as a list view, plus a full refresh.
 */
package CVS.account.risk.monitor;

public interface ArmAccountListener
{
	void onAdded(CVS.collections.ObjectListView list);
	void onRemoved(CVS.collections.ObjectListView list);
	void onChanged(CVS.collections.ObjectListView list);
	void onRefresh();
}
