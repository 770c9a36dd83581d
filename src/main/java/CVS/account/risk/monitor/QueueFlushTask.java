package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.util.ScheduledTask;

import java.util.ArrayList;
import java.util.Objects;

/**
 * See if we have pending alerts. If we do, show the popup and tell it to notify
 * user of any hits.
 */
class QueueFlushTask extends ScheduledTask {

	final AlertPopupManager manager;

	QueueFlushTask( AlertPopupManager manager ) {
		super();
		this.manager = Objects.requireNonNull( manager );
	}

	@Override
	public void execute() {
		// Same 100-alert threshold as AlertSummaryTask. Larger queues are moved into the popup in
		// one step.
		boolean bigList = manager.pending.size() > 100;
		// Read before draining, so the popup is shown after any run that found alerts, even though
		// the queue is now empty.
		boolean hasPending = manager.pending.size() > 0 ? true : false;

		if ( bigList ) {
			// add all pending alerts at once
			ArrayList triggered = new ArrayList( manager.pending );
			manager.pending.clear();

			ObjectList notifications = new ObjectList( triggered.size() );
			triggered.forEach( t -> {
				// Each alert is formatted before it is delivered.
				notifications.add( manager.formatAlert( (AlertEvent) t ) );
			} );
			triggered.forEach( t -> {
				( (AlertEvent) t ).deliver();
			} );
			triggered.clear();

			manager.popup.addAlert( notifications.getView() );
			notifications.release();
		} else {
			// Otherwise at most one alert moves per run.
			AlertEvent alert = (AlertEvent) manager.pending.poll();
			if ( alert != null ) {
				String message = manager.formatAlert( alert );
				manager.popup.addMessage( message );
				alert.deliver();
			}
		}
		// If there are any pending alerts, they should be visible
		if ( hasPending )
			manager.showPopup();
	}
}
