package CVS.account.risk.monitor;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.RandomSource2;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;
import CVS.util.TimerRegistry;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Font;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Alert popup manager.
 */
class AlertPopupManager extends LifecycleObject {

	// task that periodically flushes the alerts queue
	private QueueFlushTask flushTask;

	// queue with alerts waiting to be displayed
	Queue pending;

	// popup window
	AlertPopup popup;

	// model for formatting the alerts text
	private AccountColumnModel columnModel;

	// alerts settings (ref)
	private AlertsSettings settings;

	// default popup font - plain
	private Font font;

	AlertPopupManager( AlertsSettings settings, AccountColumnModel columnModel ) {
		//
		// store elements needed for building the popup
		//
		this.columnModel = columnModel;
		this.settings = settings;

		// priority queue for storing alerts
		pending = new PriorityQueue( 1 );

		//
		// task flushing the pending alerts into the popup
		//
		flushTask = new QueueFlushTask( this );

		// dummy title
		// need a unique title for grouping the timer
		popup = new AlertPopup( settings );
		// The random suffix, 0 to 1000, gives this manager its own timer group name.
		String name = "ARM - Popup Notification - " + RandomSource2.getInstance().nextInt( 1001 );
		TimerRegistry.getInstance().getGroup( name ).scheduleRepeating( flushTask, 300L, 300L );

		// default font
		font = FontFactory.getDefaultFontByStyle( FontStyle.STYLE_PLAIN );
	}

	@Override
	public void release() {
		// Safe to call twice. Later calls return at once.
		if ( isReleased2() )
			return;

		if ( flushTask != null ) {
			flushTask.cancelSafely();
			flushTask = null;
		}
		if ( pending != null ) {
			pending.clear();
			pending = null;
		}

		if ( popup != null )
			popup.dispose();
		settings = null;
		columnModel = null;
		super.release();
	}

	//------------------------------------------------------------------------------
	/**
	 * Handles an {@code AlertEvent} that has a value. It is queued for the popup
	 * when popups are enabled.
	 * 
	 * @param alert
	 *            triggered alert
	 */
	//------------------------------------------------------------------------------
	void handleAlert( AlertEvent alert ) {
		if ( isReleased2() )
			return;
		// Alerts with no value are dropped without being delivered.
		if ( alert == null || alert.getValue() == null )
			return;
		deliverOrQueue( alert );
	}

	private void deliverOrQueue( AlertEvent alert ) {
		// The setting is read when the alert arrives. Alerts already queued stay queued if popups
		// are turned off later.
		if ( !settings.isPopup() ) {
			// popups disabled: deliver the alert right away
			alert.deliver();
		} else {
			pending.add( alert );
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Formats an {@code AlertEvent} for displaying in the Popup.
	 * 
	 * @see AlertPopup
	 * @param alert
	 *            alert to format
	 * @return String
	 */
	//------------------------------------------------------------------------------
	final String formatAlert( AlertEvent alert ) {
		if ( alert == null )
			return null;

		String value = "";
		StringBuilder buf = StringBuilderPool.borrow();
		if ( alert.getMessage() != null )
			buf.append( alert.getMessage() ).append( '\n' );

		// A timestamp of 0 means none. The line is left out, which shifts the later lines up.
		if ( alert.getTimestamp() != 0 ) {
			DateTime dt = new DateTime( alert.getTimestamp() );
			buf.append( dt.getDateString().concat( " " ).concat( dt.getTimeString() ) ).append( '\n' );
		}
		// The key and column lines appear only when the alert has a column reference.
		if ( alert.getColumn() != null ) {
			buf.append( alert.getKey() ).append( '\n' );
			buf.append( columnModel.getHeaderByIdentifier( alert.getColumn().getKey() ) ).append( " = " );
		}
		buf.append( alert.getValue().toString() );
		value = buf.toString();
		StringBuilderPool.recycle( buf );
		return value;
	}

	//------------------------------------------------------------------------------
	/**
	 * Show the {@code AlertPopup} window when popups are enabled and there are
	 * alerts to show.
	 */
	//------------------------------------------------------------------------------
	final void showPopup() {
		// A popup that is already showing is left as is.
		if ( popup.isPopupShowing() )
			return;

		if ( !ThreadSupport.isOnEventThread() ) {
			// Re-enters this method on the event thread, where the checks run again.
			ThreadSupport.invokeLater( new ShowPopupTask( this ) );
			return;
		}

		try {
			boolean popupEnabled = settings == null ? false : settings.isPopup();
			if ( popupEnabled && popup.hasAlerts() ) {
				popup.syncCheckbox();
				popup.showPopupTitled( CVSApplication.getInstance().getWorkspacesFrame(), "ARM - Alerts", false );
			}
		} catch ( final Exception ex ) {
			ErrorReporter.report( ex, getClass(), "Showing triggered alerts popup" );
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Set the alerts popup font size.
	 * 
	 * @param size
	 *            float font size to set on fonts in use.
	 */
	//------------------------------------------------------------------------------
	public void setFontSize( float size ) {
		if ( isReleased2() )
			return;
		// The int size is compared with a float. A size like 12.5 never matches and is always
		// re-derived.
		if ( font.getSize() == size )
			return;

		font = FontFactory.deriveFontBySize( font, size );
		// The popup is closed around applyFont, which packs the dialog, and reopened only if it
		// was showing.
		boolean hide = popup.isPopupShowing();
		if ( hide )
			popup.closeWindow();
		popup.applyFont( font );
		if ( hide )
			showPopup();
	}

	//------------------------------------------------------------------------------
	/**
	 * Refresh to clear existing alerts being rendered on the popup.
	 */
	//------------------------------------------------------------------------------
	public void refresh() {
		if ( popup != null ) {
			popup.clearAlerts();
		}
	}
}
