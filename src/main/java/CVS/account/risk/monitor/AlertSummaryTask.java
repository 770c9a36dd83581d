package CVS.account.risk.monitor;

import CVS.quotes.EmailSender;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.StringBuilderPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Scheduled task that delivers queued alert notifications through email either
 * in batch or individually depending on the size of the alerts queue.
 */
class AlertSummaryTask extends ScheduledTask {

	/**
	 * Owner of pendingQueue, which this task drains.
	 */
	final AlertsEmailController manager;

	AlertSummaryTask( AlertsEmailController manager ) {
		super();
		this.manager = Objects.requireNonNull( manager );
	}

	/**
	 * Each run sends either one summary of the whole queue, when it holds more than 100 alerts, or
	 * at most one alert. With 100 or fewer queued, alerts go out one per run.
	 */
	@Override
	public void execute() {
		// Should send in batch?
		boolean should = manager.pendingQueue.size() > 100;
		if ( should ) {
			sendBatch();
			return;
		}
		// Send one alert
		AlertEvent alert = (AlertEvent) manager.pendingQueue.poll();
		// poll() returns null on an empty queue, and sendAlert then does nothing.
		sendAlert( alert );
	}

	private void sendAlert( AlertEvent alert ) {
		if ( alert == null )
			return; // cannot send alert
		EmailMessage msg = manager.buildEmail( alert );
		// deliver() runs before the email is sent, so it runs even if sending throws.
		alert.deliver();
		EmailSender sender = EmailSender.getInstance();
		sender.sendEmail( sender.getDefaultRecipient(), msg.subject, msg.htmlBody, msg.textBody );
		msg.release();
	}

	private void sendBatch() {
		EmailMessage msg = buildSummary();
		if ( msg == null )
			return; // summary could not be built
		// Send alerts summary through email
		EmailSender sender = EmailSender.getInstance();
		sender.sendEmail( sender.getDefaultRecipient(), msg.subject, msg.htmlBody, msg.textBody );
		msg.release();
	}

	/**
	 * Any exception is reported and null is returned, so sendBatch sends nothing. The queue may
	 * already be cleared by then.
	 */
	private EmailMessage buildSummary() {
		try {
			// extract all alerts to be sent on one summary
			List alerts = new ArrayList( manager.pendingQueue );
			// Clean the pending queue
			manager.pendingQueue.clear();

			String alertsStr = String.valueOf( alerts.size() );
			// formatTimeBound reads element 0, so the list must not be empty. execute only gets
			// here with more than 100 alerts.
			String from = formatTimeBound( alerts, false );
			String to = formatTimeBound( alerts, true );

			// Grouping reads each alert's key and message, so it must happen before the alerts are
			// delivered and cleared.
			HashMap alertMessages = groupByKey( alerts );

			// dispose alerts
			alerts.forEach( t -> {
				( (AlertEvent) t ).deliver();
			} );
			alerts.clear();

			// Pooled builders go back to the pool only after toString has copied their contents.
			StringBuilder htmlBody = StringBuilderPool.borrow();
			StringBuilder textBody = StringBuilderPool.borrow();

			htmlBody.append( "<html><body>" );
			textBody.append( "Between ".concat( from ).concat( " and " ).concat( to ).concat( "\n There has been " )
					.concat( alertsStr ).concat( " alerts triggered" ).concat( "\n\n" ) );
			htmlBody.append( "Between ".concat( from ).concat( " and " ).concat( to ).concat( "<br/> There has been " )
					.concat( alertsStr ).concat( " alerts triggered" ).concat( "<br/><br/>" ) );

			appendAccounts( alertMessages, htmlBody, textBody );

			// Counters are released only after appendAccounts has read them.
			alertMessages.forEach( ( o, hit ) -> {
				( (HitCounter) hit ).release();
			} );
			alertMessages.clear();

			htmlBody.append( "</body></html>" );

			String subject = "ARM - Too many alerts: ".concat( from ).concat( " - " ).concat( to );
			String htmlStr = htmlBody.toString();
			String textStr = textBody.toString();

			StringBuilderPool.recycle( htmlBody );
			StringBuilderPool.recycle( textBody );

			return new EmailMessage( subject, htmlStr, textStr );
		} catch ( Exception ex ) {
			ErrorReporter.report( ex, getClass() );
			return null;
		}
	}

	/**
	 * Appends to the StringBuilders the information of the grouped alerts
	 * hashmap. This shows every alert key with how many times it has been
	 * triggered, followed by the hit count of each account.
	 */

	private void appendAccounts( HashMap alertMessages, StringBuilder htmlBody, StringBuilder textBody ) {
		alertMessages.forEach( ( o, hit ) -> {
			// Counts per message text, filled by groupByKey. For key X with messages A, A, B this
			// prints "X has been triggered 3 times. For the following accounts:", then "A { 2
			// times }" and "B { 1 time }".
			HashMap alert = ( (HitCounter) alertMessages.get( o ) ).getCounts();

			textBody.append( o ).append( " has been triggered " ).append( ( (HitCounter) hit ).getTotal() );
			htmlBody.append( o ).append( " has been triggered " ).append( ( (HitCounter) hit ).getTotal() );
			if ( ( (HitCounter) hit ).getTotal() == 1 ) {
				textBody.append( " time. " );
				htmlBody.append( " time. " );
			} else {
				textBody.append( " times. " );
				htmlBody.append( " times. " );
			}

			textBody.append( "For the following accounts: " ).append( "\n" );
			htmlBody.append( "For the following accounts: " ).append( "<br/>" );

			alert.forEach( ( k, values ) -> {
				textBody.append( k ).append( " { " ).append( values );
				htmlBody.append( k ).append( " { " ).append( values );
				if ( (int) values == 1 ) {
					textBody.append( " time } " ).append( "\n" );
					htmlBody.append( " time } " ).append( "<br/>" );
				} else {
					textBody.append( " times } " ).append( "\n" );
					htmlBody.append( " times } " ).append( "<br/>" );
				}
			} );

			textBody.append( "\n" );
			htmlBody.append( "<br/>" );
		} );
	}

	/**
	 * Groups the alerts by key, counting the hits of each alert message.
	 * 
	 * @param alerts
	 *            list of alerts
	 * @return HashMap of hit counters by alert key.
	 */
	private HashMap groupByKey( List alerts ) {
		HashMap alertMessages = new HashMap();
		alerts.forEach( t -> {
			try {
				String group = ( (AlertEvent) t ).getKey();
				// The first alert for a key gets a fresh counter, and put stores it. Re-putting an
				// existing counter changes nothing.
				HitCounter hitCounter = (HitCounter) alertMessages.getOrDefault( group, new HitCounter() );
				hitCounter.increaseTotal();
				hitCounter.increment( ( (AlertEvent) t ).getMessage().toString() );
				alertMessages.put( group, hitCounter );
			} catch ( Exception ex ) {
				ErrorReporter.report( ex, getClass() );
			}
		} );
		return alertMessages;
	}

	/**
	 * Returns String for an displaying from when and to when there has been
	 * large amount of alerts. {@code false} to return the oldest date, {@code
	 * true} to return the newest date
	 * 
	 * @return String
	 */
	private String formatTimeBound( List alerts, boolean returnMostRecent ) {
		long timestamp = ( (AlertEvent) alerts.get( 0 ) ).getTimestamp();
		for ( Object t : alerts ) {
			long currentTimestamp = ( (AlertEvent) t ).getTimestamp();
			// For timestamps 5, 2, 9 this gives 2 when returnMostRecent is false and 9 when true.
			if ( returnMostRecent ) {
				if ( timestamp < currentTimestamp )
					timestamp = currentTimestamp;
			} else {
				if ( timestamp > currentTimestamp )
					timestamp = currentTimestamp;
			}
		}
		DateTime dt = new DateTime( timestamp );
		return dt.getDateString().concat( " " ).concat( dt.getTimeString() );
	}
}
