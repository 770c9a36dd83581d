package CVS.marketdata.cache;

import CVS.collections.ObjectList;
import CVS.dom.connection.UnavailableSession;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.SequenceCounter;
import CVS.order.FeedSource;
import CVS.r.api.SessionException;

/**
 * Stand-in for the TT order-entry engine (the FIX session with TT's order-entry and market-data
 * server), not to be had in this build: login fails with "not available in this build", so no
 * request reaches a server.
 */
public class Indicator2 extends UnavailableSession {

	/** Whether symbols of incoming reports lose their "-TT" suffix; the engine's option, off. */
	static boolean stripTtSuffix;

	/** The FIX connection of a logged-in session; null, as none logs in. */
	TtReceptionist connection;

	/** The log of a logged-in session; null, as none logs in. */
	FixLogger logger;

	private final SequenceCounter sequence = new SequenceCounter();
	private final SecurityStatusManager statusManager = new SecurityStatusManager(this);
	private final ObjectList messageHandlers = new ObjectList();

	public Indicator2() {
		super(FeedSource.TT);
	}

	void sendHeartbeat() throws SessionException {
		throw unavailable();
	}

	/** The connection requests are sent through. */
	TtReceptionist getRequestSender() {
		return connection;
	}

	/** Numbers the session's outgoing requests. */
	SequenceCounter getFixVersion() {
		return sequence;
	}

	SecurityStatusManager getSecurityStatusManager() {
		return statusManager;
	}

	/** Adds a receiver of the session's market data messages. */
	void addListener(MessageHandler handler) {
		messageHandlers.add(handler);
	}

	void removeListener(MessageHandler handler) {
		messageHandlers.removeIdentity(handler);
	}
}
