/*
 * Keeps three bounded lists of Rfq entries chosen by feed type: one for SRV, one for PTS, and one
 * shared by every other type. Adding, viewing and clearing all route through listFor, and release
 * frees each list once before the base release.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Holds the SRV, PTS and other entry lists.
 */

class QuoteStore extends LifecycleObject {
	private ObjectList srvList;
	private ObjectList ptsList;
	private ObjectList otherList;

	public QuoteStore() {
		this.srvList = new ObjectList();
		this.ptsList = new ObjectList();
		this.otherList = new ObjectList(0);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		this.srvList.release();
		this.ptsList.release();
		this.otherList.release();

		super.release();
	}

	public ObjectListView snapshotFor(FeedType feedType) {
		return listFor(feedType).getView();
	}

	public void addEntry(FeedType feedType, Rfq entry) {
		ObjectList list = listFor(feedType);

		// Locking the chosen list makes the size check, trim and add one step for concurrent
		// adders; a list at 500 drops to 300 and then holds 301.
		synchronized (list) {
			// Keep the list bounded: drop the oldest 200 entries once it holds 500
			if (list.size() == 500)
				list.removeRange(0, 200);

			list.add(entry);
		}
	}

	public void clearAll() {
		this.srvList.clear();
		this.ptsList.clear();
		this.otherList.clear();
	}

	/**
	 * Any feed type other than SRV or PTS, null included, lands in otherList.
	 */
	private ObjectList listFor(FeedType feedType) {
		ObjectList list;

		if (feedType == FeedType.SRV)
			list = this.srvList;
		else if (feedType == FeedType.PTS)
			list = this.ptsList;
		else
			list = this.otherList;

		return list;
	}
}
