package CVS.fix.orderentry;

import CVS.dom.connection.UnavailableSession;
import CVS.fix.codes.SequenceCounter;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.order.event.ProgressListener;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import lombok.SneakyThrows;

/**
 * Stand-in for the FIX order-entry engine (the FIX session with the broker's order-entry server,
 * which RthOrderEntryApi extends), not to be had in this build: login fails with
 * "not available in this build".
 */
public class FixOrderEntry extends UnavailableSession {

	/** The settings of the login in progress; null while logged out. */
	protected AccountSettings session;

	/** The FIX connection of a logged-in session; this build logs in none, so it stays null. */
	protected FixReceptionist connection;

	/** Numbers the outgoing messages of the session. */
	protected SequenceCounter messageFactory = new SequenceCounter();

	public FixOrderEntry(FeedSource feed) {
		super(feed);
	}

	@Override
	public void connect(AccountSettings settings, ProgressListener listener) throws SessionException {
		submit(settings, listener);
	}

	/**
	 * Login: keeps the settings, then fails, as the engine is not here.
	 */
	@SneakyThrows
	public void submit(AccountSettings settings, ProgressListener listener) {
		accountSettings = settings;
		session = settings;
		cleanupFailedLogin();
		throw unavailable();
	}

	/**
	 * Opens the connection to the order-entry server: not in this build.
	 */
	protected void establishConnection(ProgressListener listener) throws SessionException {
		throw unavailable();
	}

	/**
	 * Forgets the settings of a login that failed.
	 */
	protected void cleanupFailedLogin() {
		session = null;
	}

	/**
	 * Logout: forgets the session's settings.
	 */
	public void mergeFrom(DisconnectReason reason) {
		session = null;
	}
}
