package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ThreadSupport;

import java.util.Objects;

import javax.swing.AbstractListModel;

/**
 * List model of the alert popup: the formatted alert texts, oldest first. Changes made off the
 * event thread are announced to the list on the event thread.
 */
class AlertListModel extends AbstractListModel {

	private final AlertPopup owner;
	private ObjectList items = new ObjectList();

	AlertListModel( AlertPopup owner ) {
		super();
		this.owner = Objects.requireNonNull( owner );
	}

	void addMessage( String message ) {
		int index;
		synchronized ( this ) {
			if ( items == null )
				return;
			items.add( message );
			index = items.size() - 1;
		}
		notifyRows( index, index );
	}

	void addAlert( ObjectListView alerts ) {
		int start;
		int end;
		synchronized ( this ) {
			if ( items == null || alerts.size() == 0 )
				return;
			start = items.size();
			items.addAll( alerts );
			end = items.size() - 1;
		}
		notifyRows( start, end );
	}

	void clear() {
		int last;
		synchronized ( this ) {
			if ( items == null || items.size() == 0 )
				return;
			last = items.size() - 1;
			items.clear();
		}
		notifyRows( 0, last );
	}

	void dispose() {
		synchronized ( this ) {
			if ( items == null )
				return;
			items.release();
			items = null;
		}
	}

	final void fireRowsUpdated( int start, int end ) {
		fireContentsChanged( this, start, end );
	}

	private void notifyRows( int start, int end ) {
		if ( ThreadSupport.isOnEventThread() )
			fireRowsUpdated( start, end );
		else
			ThreadSupport.invokeNowOrLater( new ModelRangeTask( this, start, end ) );
	}

	@Override
	public synchronized int getSize() {
		return items == null ? 0 : items.size();
	}

	@Override
	public synchronized Object getElementAt( int index ) {
		return items == null || index < 0 || index >= items.size() ? null : items.get( index );
	}
}
