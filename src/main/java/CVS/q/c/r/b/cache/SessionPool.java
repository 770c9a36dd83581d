/*
 * Shares one pool per instrument through a static registry that counts references. acquire returns
 * the pool whose instrument equals the given one, or creates it, and each acquire must be matched
 * by one release; the pool is disposed when its count reaches zero. Each pool holds a trading
 * session for the controller's current account and a relay registered with the order entry
 * controller.
 */
package CVS.q.c.r.b.cache;

import CVS.collections.ObjectList;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;

public class SessionPool {
	/**
	 * Static registry of live pools; acquire and release both lock it, so lookup, counting and
	 * removal happen together.
	 */
	private static ObjectList sessions = new ObjectList(); // List<SessionPool>
	
	/* External Interface */
	
	public static SessionPool acquire(Instrument instrument) {
		synchronized(sessions) {
			// Linear search by instrument equality, which compares contracts.
			for (Object object : sessions) {
				SessionPool sessionPool = (SessionPool)object;
				
				Instrument current = sessionPool.getInstrument();
				if (!current.equals(instrument)) continue;
				
				sessionPool.retain();
				
				return sessionPool;
			}
			
			SessionPool sessionPool = new SessionPool(instrument);
			
			sessionPool.retain();
			
			sessions.add(sessionPool);
			
			return sessionPool;
		}
	}
	
	public static void release(SessionPool sessionPool) {
		synchronized(sessions) {
			// The decrement and the zero check run under the registry lock, so a concurrent
			// acquire cannot hand out a pool that is being disposed.
			sessionPool.releaseRef();
			
			if (sessionPool.getRefCount() == 0) {
				sessions.removeIdentity(sessionPool);
				
				sessionPool.dispose();
			}
		}
	}
	
	/* Data */
	
	private int refCount;
	
	private Instrument instrument;
	
	private ObjectList listeners; // List<SessionChangeListener>
	
	private TradingSession session;
	
	private SessionRelay relay;
	
	/* Initialization */
	
	private SessionPool(Instrument instrument) {
		// Basics
		this.instrument = instrument;
		// The count starts at zero; the static acquire retains the new pool before returning it.
		this.refCount = 0;
		
		// Listeners
		listeners = new ObjectList(1);
		
		// Load the session
		OrderEntryController orders = OrderEntryController.getInstance();
		
		AccountDescription account = orders.getCurrentAccountState();
		
		// Create the new session
		this.session = new TradingSession(new AccountRef(account), instrument);
		
		// Relay to monitor account switching
		this.relay = new SessionRelay(this);
		
		orders.addListener(relay);
	}
	
	/**
	 * Releases the session, unregisters the relay from the controller and releases the listener
	 * list; the static release calls this once the count reaches zero.
	 */
	private void dispose() {
		// Release the session
		if (session != null) {
			session.release();
			
			session = null;
		}
		
		// Detach the relay
		OrderEntryController orders = OrderEntryController.getInstance();
		
		orders.removeListener(relay);
		
		// Detach listeners
		listeners.release();
		
		// Instrument
		instrument = null;
	}
	
	/* Internal Interface */
	
	private void retain() {
		refCount++;
	}
	
	private void releaseRef() {
		refCount--;
	}
	
	private int getRefCount() {
		return refCount;
	}
	
	public Instrument getInstrument() {
		return instrument;
	}
	
	public TradingSession getSession() {
		return session;
	}
	
	public void addListener(SessionChangeListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(SessionChangeListener listener) {
		listeners.removeIdentity(listener);
	}
	
	/* Internal Interface */
	
	void onAccountChanged(AccountDescription account) {
		// The new session is built before the old one is released, and listeners get the new
		// session, or null when the account is null.
		TradingSession previous = session;
		
		if (account != null) {
			// Create the new session
			session = new TradingSession(new AccountRef(account), instrument);
		} else {
			// Removed the session
			session = null;
		}
		
		if (previous != null) {
			// Release the old session
			previous.release();
		}
		
		// Notify listeners
		synchronized(listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				SessionChangeListener listener = (SessionChangeListener)listeners.get(i);
				
				listener.onSessionChanged(session);
			}
		}
	}
	
}
