package CVS.oak;

import CVS.dom.connection.UnavailableSession;
import CVS.fix.codes.FixLogger;
import CVS.order.FeedSource;
import CVS.r.api.SessionException;

import java.util.Hashtable;

/**
 * Stand-in for the OAK order-entry engine (the FIX session with OAK's order-entry server), not to
 * be had in this build: login fails with "not available in this build", so no account is ever
 * loaded, and each request to the server fails the same way.
 */
public class OakOrderEntryAPI extends UnavailableSession {

	/** The accounts of the logged-in session, by account view; empty, as none logs in. */
	final Hashtable accounts = new Hashtable();

	/** The FIX connection of a logged-in session; null, as none logs in. */
	OakReceptionist connection;

	/** The log of a logged-in session; null, as none logs in. */
	FixLogger logger;

	public OakOrderEntryAPI() {
		super(FeedSource.OAK);
	}

	void sendHeartbeat() throws SessionException {
		throw unavailable();
	}
}
