/*
 * Receives reloaded legs, single new entries and general data changes.
 */
package CVS.uds.ui;

public interface UdsListener {
	
	void onLegsChanged(CVS.collections.ObjectListView legs);
	
	void onEntryAdded(UdsEntry entry);

	void onDataChanged();
}
