/*
 * Carries the shared order book dialog's outcome from the UI thread to the thread waiting on it.
 * Every accessor and the setter synchronize on the instance, so the values written are visible to
 * the reader. Until setResult runs, the flags stay false and the selection stays null.
 */
package CVS.orderentry;

import CVS.collections.ObjectListView;

class EditResult {
	private boolean confirmed;
	private boolean subscribed;
	private boolean readOnly;
	private ObjectListView selection;

	public synchronized boolean getConfirmed() {
		return confirmed;
	}

	public synchronized boolean getSubscribed() {
		return subscribed;
	}

	public synchronized boolean getReadOnly() {
		return readOnly;
	}

	public synchronized ObjectListView getSelection() {
		return selection;
	}

	public synchronized void setResult(boolean confirmed, boolean subscribed, boolean readOnly, ObjectListView sel) {

		this.confirmed = confirmed;
		this.subscribed = subscribed;
		this.readOnly = readOnly;
		selection = sel;
	}
}
